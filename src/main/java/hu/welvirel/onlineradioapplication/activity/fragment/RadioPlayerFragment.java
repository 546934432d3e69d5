/*
 * Drives the slide-up radio player panel: it hosts four child fragments (now playing, song list,
 * program, podcast), each in its own container, and switches tabs through setActiveBtn, which
 * shows one container and tints the tab buttons. updateAllViews reads the current station from
 * RadioManager and the song details from PlayerManager to fill the mini player, top bar, heart
 * icon and the set of visible feature buttons. Click handlers log Firebase events, show
 * full-screen or sticky ads, and open the timer, alarm or webcam views. The shared actualFragment
 * field records the visible tab, and init must run before any tab handler because it creates the
 * child fragments. EventBus delivery is active only between onResume and onPause.
 */
package hu.welvirel.onlineradioapplication.activity.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.activity.AlarmActivity_;
import hu.welvirel.onlineradioapplication.activity.MainActivity;
import hu.welvirel.onlineradioapplication.activity.TimerActivity_;
import hu.welvirel.onlineradioapplication.activity.fragment.player.NowPlayingFragment;
import hu.welvirel.onlineradioapplication.activity.fragment.player.NowPlayingFragment_;
import hu.welvirel.onlineradioapplication.activity.fragment.player.PlayerBaseFragment;
import hu.welvirel.onlineradioapplication.activity.fragment.player.PodcastListFragment;
import hu.welvirel.onlineradioapplication.activity.fragment.player.PodcastListFragment_;
import hu.welvirel.onlineradioapplication.activity.fragment.player.ProgramFragment;
import hu.welvirel.onlineradioapplication.activity.fragment.player.ProgramFragment_;
import hu.welvirel.onlineradioapplication.activity.fragment.player.SongListFragment;
import hu.welvirel.onlineradioapplication.activity.fragment.player.SongListFragment_;
import hu.welvirel.onlineradioapplication.manager.FirebaseManager;
import hu.welvirel.onlineradioapplication.manager.NetworkManager;
import hu.welvirel.onlineradioapplication.manager.PlayerManager;
import hu.welvirel.onlineradioapplication.manager.RadioManager;
import hu.welvirel.onlineradioapplication.model.PodcastDetails;
import hu.welvirel.onlineradioapplication.model.RadioStation;
import hu.welvirel.onlineradioapplication.model.WebcamData;
import hu.welvirel.onlineradioapplication.model.events.FavChangedEvent;
import hu.welvirel.onlineradioapplication.service.AdFactory;
import hu.welvirel.onlineradioapplication.service.AdmobHelper;
import hu.welvirel.onlineradioapplication.service.BillingFactory;
import hu.welvirel.onlineradioapplication.service.UserStatisticHelper;
import hu.welvirel.onlineradioapplication.util.Callback;
import hu.welvirel.onlineradioapplication.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RadioPlayerFragment extends Fragment {
    PlayerManager playerManager;
    RadioManager radioManager;
    NetworkManager networkManager;
    /**
     * The tab currently shown. updateAllViews refreshes the now-playing child only while this
     * equals nowPlayingFragment, and onConfigurationChanged rebuilds that child only when this is
     * a NowPlayingFragment_.
     */
    PlayerBaseFragment actualFragment;
    /**
     * Request codes sent with the alarm and timer activity launches, so a result handler can tell
     * the two results apart.
     */
    public static int ALARM_ACTIVITY_CODE = 99998;
    public static int TIMER_ACTIVITY_CODE = 99999;
    /**
     * Held as the underscore subclass so the casts in init and onConfigurationChanged and the
     * instanceof checks all work on one type.
     */
    NowPlayingFragment_ nowPlayingFragment;
    SongListFragment songListFragment;
    PodcastListFragment podcastListFragment;
    ProgramFragment programFragment;
    RelativeLayout actionBar;
    LinearLayout naviBar;
    ImageButton closeButton;
    ImageButton nowPlayingButton;
    ImageButton songListButton;
    ImageButton programButton;
    ImageButton podcastButton;
    ImageButton webcamButton;
    ImageButton alarmButton;
    ImageButton timerButton;
    ImageButton playerStopPlay;
    ImageButton stickyCloseBtn;
    ImageButton heartButton;
    LinearLayout miniPlayerView;
    TextView miniTitle;
    TextView miniSongTitle;
    ImageView indicatorImage;
    ImageView songImage;
    ImageView radioImage;
    TextView radioTopbarName;
    /**
     * Visible only while the panel is fully expanded: expandComplete shows it and collapseStart
     * hides it again.
     */
    LinearLayout rtitleBottomBorder;
    LinearLayout topActionBarContLayout;

    /**
     * These four containers hold the child fragments; after setActiveBtn is called with a non-null
     * layout, exactly one of them is visible.
     */
    FrameLayout nowFragmentLayout;
    FrameLayout songsFragmentLayout;
    FrameLayout programFragmentLayout;
    FrameLayout podcastFragmentLayout;
    /**
     * Shown only for users without the restricted area and with extra ads allowed, and only while
     * a tab other than now playing is active.
     */
    LinearLayout bottomStickyAdsCont;
    LinearLayout funcBtnsLayout;

    FirebaseManager firebaseManager;

    /**
     * Runs after AndroidAnnotations has bound the views, so every view field used below is
     * non-null here.
     */
    @AfterViews
    public void init() {
        // The nav bar starts visible and the action bar hidden; dotsPressed and closePressed swap
        // the two.
        this.naviBar.setVisibility(View.VISIBLE);
        this.actionBar.setVisibility(View.GONE);

        nowPlayingFragment = (NowPlayingFragment_) NowPlayingFragment_
                .builder()
                .build();
        songListFragment = SongListFragment_
                .builder()
                .build();
        podcastListFragment = PodcastListFragment_
                .builder()
                .build();
        programFragment = ProgramFragment_
                .builder()
                .build();
        // The now-playing child's song list link goes through songButtonClicked, so it gets the
        // same null-station and R_yvideo checks as the tab button.
        nowPlayingFragment.setOnSongListListener(new NowPlayingFragment.SongListClickedListener() {
            @Override
            public void onSongListClicked() {
                songButtonClicked();
            }
        });
        // Four separate transactions, one per container. The tags matter: onConfigurationChanged
        // looks up "NOW_PLAYING" when its own commit fails. commit is asynchronous, so the
        // children may not have views yet when init continues.
        getFragmentManager().beginTransaction()
                .replace(R.id.now_fragment_container, nowPlayingFragment, "NOW_PLAYING")
                .commit();
        getFragmentManager().beginTransaction()
                .replace(R.id.songs_fragment_container, songListFragment, "SONG")
                .commit();
        getFragmentManager().beginTransaction()
                .replace(R.id.podcast_fragment_container, podcastListFragment, "PODCAST")
                .commit();
        getFragmentManager().beginTransaction()
                .replace(R.id.program_fragment_container, programFragment, "PROGRAM")
                .commit();

        actualFragment = nowPlayingFragment;
        // Called with a null button and a null layout, this tints all five buttons unselected,
        // leaves container visibility alone and skips the ad logic.
        setActiveBtn(null, null);

        // actualFragment was just set to the now-playing instance, so this first check is the one
        // that tints nowPlayingButton white.
        if (actualFragment instanceof NowPlayingFragment_) {
            setActiveBtn(nowPlayingButton, null);
        }
        if (actualFragment instanceof SongListFragment_) {
            setActiveBtn(songListButton, null);
        }
        if (actualFragment instanceof ProgramFragment_) {
            setActiveBtn(programButton, null);
        }
        if (actualFragment instanceof PodcastListFragment_) {
            setActiveBtn(programButton, null);
        }

        // Keeps the mini player's icon in step with playback: playing or buffering shows the pause
        // image, and any other state shows the play image. The null check covers updates that
        // arrive while the button is not set.
        playerManager.addDelegate(new PlayerManager.StateUpdate() {
            @Override
            public void actualStateUpdated(PlaybackStateCompat state) {

                if (playerStopPlay != null) {
                    if (state.getState() == PlaybackStateCompat.STATE_PLAYING || state.getState() == PlaybackStateCompat.STATE_BUFFERING) {
                        playerStopPlay.setImageResource(R.drawable.pause);
                    } else {
                        playerStopPlay.setImageResource(R.drawable.play);
                    }
                }
            }
        });

        // Fills every view from the current station. It returns early when there is no station
        // yet.
        updateAllViews();
    }

    /**
     * Opens the now-playing tab with true, so no full-screen ad is shown, and then, for users
     * without the restricted area, picks the ad or cover view in the child. For example, openAlert
     * false with daily usage 2 calls adButtonPressed. With openAlert true, or usage of 1 or less,
     * the view keeps its current choice: ad if it was selected, otherwise boritoButtonPressed.
     */
    public void resetToNowPlaying(Boolean openAlert) {
        nowPlayingButtonClicked(true);
        if (!BillingFactory.getInstance(getActivity()).allowRestrictedArea()) {
            //Reklam full betöltés
            if (!openAlert && UserStatisticHelper.getInstance(getActivity()).getDailyUsage() > 1) {
                nowPlayingFragment.adButtonPressed();
            } else {
                if (nowPlayingFragment.getIsAdSelected()) {
                    nowPlayingFragment.adButtonPressed();
                } else {
                    nowPlayingFragment.boritoButtonPressed();
                }
            }
        }
    }

    /**
     * The work is posted through runOnUiThread so it can be called from any thread, but
     * getActivity() must be non-null when it is called. When the panel is fully open the mini
     * player hides and the title border shows.
     */
    public void expandComplete() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                miniPlayerView.setVisibility(View.GONE);
                rtitleBottomBorder.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The border is hidden as soon as collapsing starts, while the mini player comes back only in
     * collapseComplete.
     */
    public void collapseStart() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rtitleBottomBorder.setVisibility(View.GONE);
            }
        });
    }

    public void collapseComplete() {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                miniPlayerView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Click(R.id.dots)
    void dotsPressed() {
        // A two-stage animation: the nav bar fades to 0 over 300 ms, then becomes GONE, and the
        // action bar becomes VISIBLE and fades to 1 over 300 ms. closePressed runs the same
        // sequence in reverse, which restores the alpha that this fades out.
        naviBar.animate().alpha(0.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                naviBar.setVisibility(View.GONE);
                actionBar.setVisibility(View.VISIBLE);
                actionBar.animate().alpha(1.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                });
            }
        });

        // The dots event is logged only when a station is selected; the animation runs either way.
        RadioStation actualStation = radioManager.getActualStation();
        if (actualStation != null) {
            Bundle bundle = new Bundle();
            bundle.putString("station_id", actualStation.getRid());
            bundle.putString("station_name", actualStation.getR_name());
            firebaseManager.logEvent("dots_action_closed", bundle);
        }
    }

    /**
     * The order matters. Recording is stopped first (restricted-area users only), the stream is
     * reloaded after a podcast, the panel is hidden, and the player is disconnected. The close
     * event is logged while the station is still set, and the station is cleared last. Any
     * exception is reported to the admin log and swallowed, so the steps after the failing one do
     * not run.
     */
    @Click(R.id.closePlayer)
    void closePlayerPressed() {
        try {
            if ((BillingFactory.getInstance(getActivity()).allowRestrictedArea())
                    && playerManager.isRecording()) {
                nowPlayingFragment.playPauseRecord(false);
            }
            ((MainActivity) getActivity()).getNowPlayingFragment().reloadRadioStreamAfterPodcast(false);
            ((MainActivity) getActivity()).getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            playerManager.disconnect();
            if (radioManager.getActualStation() != null) {
                Bundle bundle = new Bundle();
                bundle.putString("station_id", radioManager.getActualStation().getRid());
                bundle.putString("station_name", radioManager.getActualStation().getR_name());
                firebaseManager.logEvent("station_action_closed", bundle);
                firebaseManager.logPageView(playerManager.getActivity(), "");
            }
            // With no current station, updateAllViews returns early and the tab handlers bail out
            // until a new station is set.
            radioManager.setActualStation(null);
        } catch (Exception e) {
            networkManager.sendLogToAdmin(e);
        }

    }

    @Click(R.id.stickyCloseBtn)
    public void stickyCloseBtnPressed() {
        // Opens the payment layer with the localized "app-remove-ads" text, then logs the click.
        BillingFactory.getInstance(getActivity()).openPaymentLayer(getActivity(), networkManager.getLocalized("app-remove-ads"));
        firebaseManager.logEvent("stickyCloseBtn", "click");
    }

    /**
     * The mini player's play/stop button does what the big play toggle does.
     */
    @Click(R.id.playerStopPlay)
    void stopPlayPressed() {
        nowPlayingFragment.playTogglePressed();
    }

    /**
     * Tapping the mini title moves the panel to COLLAPSED, not to EXPANDED.
     */
    @Click(R.id.miniTitle)
    void titlePressed() {
        ((MainActivity) getActivity()).getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    @Click(R.id.closeAction)
    void closePressed() {
        actionBar.animate().alpha(0.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                actionBar.setVisibility(View.GONE);
                naviBar.setVisibility(View.VISIBLE);
                naviBar.animate().alpha(1.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                });
            }
        });
    }

    @Click(R.id.timer)
    void timerPressed() {
        Intent intent = new Intent(getActivity(), TimerActivity_.class);
        startActivityForResult(intent, TIMER_ACTIVITY_CODE);
    }

    @Click(R.id.alarm)
    void alarmPressed() {
        Intent intent = new Intent(getActivity(), AlarmActivity_.class);
        startActivityForResult(intent, ALARM_ACTIVITY_CODE);
    }

    /**
     * Each string returned by likeActionStation is trimmed and stored under an indexed key. The
     * post-increment uses the counter before raising it, so two entries "12" and " 34" give
     * {"fav[0]": "12", "fav[1]": "34"}. The map is saved with no callback, the session is
     * refreshed, and updateAllViews redraws the heart from getLikedStations.
     */
    @Click(R.id.heart)
    void heartPressed() {
        RadioStation actualStation = radioManager.getActualStation();
        Map<String, String> favs = new HashMap<>();
        int counterID = 0;
        for (String likedStation : radioManager.likeActionStation(actualStation)) {
            favs.put("fav[" + counterID++ + "]", likedStation.trim());
        }
        networkManager.saveSetting(favs, null);
        playerManager.RefreshSession();
        updateAllViews();

        if (actualStation != null) {
            Bundle bundle = new Bundle();
            bundle.putString("station_id", actualStation.getRid());
            bundle.putString("station_name", actualStation.getR_name());
            firebaseManager.logEvent("station_liked", bundle);
        }
    }

    /**
     * Registration lasts only while the fragment is resumed. A sticky event posted while it is
     * paused is delivered on the next register.
     */
    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because it touches heartButton. Removing the sticky event stops it
     * from being delivered again at the next onResume. The icon logic matches the heart check in
     * updateAllViews.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleFavEvent(FavChangedEvent favChangedEvent) {
        EventBus.getDefault().removeStickyEvent(favChangedEvent);

        if (radioManager.getLikedStations().contains(radioManager.getActualStation().getRid())) {
            heartButton.setImageResource(R.drawable.sziv_full);
        } else {
            heartButton.setImageResource(R.drawable.sziv);

        }
    }

    /**
     * The panel is told to collapse at once. The list fragment's search is started 1000 ms later
     * through a Handler on the click's (main) looper.
     */
    @Click(R.id.search)
    void searchPressed() {
        RadioStation actualStation = radioManager.getActualStation();
        if (actualStation != null) {
            Bundle bundle = new Bundle();
            bundle.putString("station_id", actualStation.getRid());
            bundle.putString("station_name", actualStation.getR_name());
            firebaseManager.logEvent("station_search_pressed", bundle);
        }
        ((MainActivity) playerManager.getActivity()).getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((MainActivity) playerManager.getActivity()).getListFragment().searchPressed();
            }
        }, 1000);

    }

    /**
     * The tab button path passes false, so the full-screen ad is shown. resetToNowPlaying passes
     * true to skip it.
     */
    @Click(R.id.nowPlaying)
    void nowPlayingButtonClicked() {
        nowPlayingButtonClicked(false);
    }

    void nowPlayingButtonClicked(Boolean onResume) {
        actualFragment = nowPlayingFragment;
        // The date-time pickers in both list children are hidden whenever the tab changes,
        // whichever tab was active before.
        songListFragment.hideDateTimePicker();
        programFragment.hideDateTimePicker();
        // Shows only the now-playing container. Because the button is nowPlaying, the ad logic in
        // setActiveBtn hides the bottom sticky ad container.
        setActiveBtn(nowPlayingButton, nowFragmentLayout);
        RadioStation actualStation = radioManager.getActualStation();
        if (actualStation != null) {
            Bundle bundle = new Bundle();
            bundle.putString("station_id", actualStation.getRid());
            bundle.putString("station_name", actualStation.getR_name());
            firebaseManager.logEvent("station_now_playing", bundle);
            firebaseManager.logPageView(getActivity(), actualStation.getR_urlname());
        }
        if (!onResume) {
            AdFactory.getInstance(getActivity()).showFullScreenAds(getActivity());
        }

    }

    @Click(R.id.songList)
    public void songButtonClicked() {
        songButtonClicked(false);
    }

    /**
     * There are three outcomes once a station is set. R_yvideo equal to "1" opens the song list.
     * Otherwise, visitEvent true with the schedule on opens the program tab instead, so R_yvideo
     * "0" with the schedule on and visitEvent true lands on the program. Any other case shows a
     * toast and keeps the current tab. The click path passes false, so tapping the tab never falls
     * through to the program.
     */
    public void songButtonClicked(Boolean visitEvent) {
        songListFragment.hideDateTimePicker();
        programFragment.hideDateTimePicker();
        RadioStation actualStation = radioManager.getActualStation();

        if (actualStation == null) {
            return;
        }

        if (actualStation.getR_yvideo().equals("1")) {
            setActiveBtn(songListButton, songsFragmentLayout);
            songListFragment.updateViews();
            songListFragment.setScrollableList();
            actualFragment = songListFragment;
            firebaseManager.logPageView(getActivity(), radioManager.getActualStation().getR_urlname() + "/playlist");
            AdFactory.getInstance(getActivity()).showFullScreenAds(getActivity());
        } else if (visitEvent && radioManager.getActualStation().getSettings().isScheduleOn()) {
            setActiveBtn(programButton, programFragmentLayout);
            programFragment.updateViews();
            programFragment.setScrollableList();
            actualFragment = programFragment;
            firebaseManager.logPageView(getActivity(), radioManager.getActualStation().getR_urlname() + "/program");
            AdFactory.getInstance(getActivity()).showFullScreenAds(getActivity());
        } else {
            Toast.makeText(getActivity(), networkManager.getLocalized("app-no_song_list"), Toast.LENGTH_SHORT).show();
        }

        // This event is logged whenever a station exists, including when only the toast was shown.
        Bundle bundle = new Bundle();
        bundle.putString("station_id", radioManager.getActualStation().getRid());
        bundle.putString("station_name", radioManager.getActualStation().getR_name());
        firebaseManager.logEvent("station_song_list", bundle);
    }

    @Click(R.id.program)
    void programButtonClicked() {
        // actualFragment becomes the program fragment only when the schedule is on and the tab is
        // shown; otherwise the toast is shown and the active tab stays.
        songListFragment.hideDateTimePicker();
        programFragment.hideDateTimePicker();
        RadioStation actualStation = radioManager.getActualStation();
        if (actualStation == null) {
            return;
        }

        if (!actualStation.getSettings().isScheduleOn()) {
            Toast.makeText(getActivity(), networkManager.getLocalized("app-no_program_list"), Toast.LENGTH_SHORT).show();
        } else {
            setActiveBtn(programButton, programFragmentLayout);
            programFragment.updateViews();
            programFragment.setScrollableList();
            actualFragment = programFragment;
            firebaseManager.logPageView(getActivity(), radioManager.getActualStation().getR_urlname() + "/program");
            AdFactory.getInstance(getActivity()).showFullScreenAds(getActivity());
        }

        // The programs event is logged even when the schedule is off and only the toast appeared.
        Bundle bundle = new Bundle();
        bundle.putString("station_id", radioManager.getActualStation().getRid());
        bundle.putString("station_name", radioManager.getActualStation().getR_name());
        firebaseManager.logEvent("station_programs", bundle);
    }

    @Click(R.id.podcasts)
    public void setPodcastButtonClicked() {
        songListFragment.hideDateTimePicker();
        programFragment.hideDateTimePicker();
        // A missing station is reported to the admin log as an exception before returning; the
        // song and program handlers return without reporting.
        if (radioManager.getActualStation() == null) {
            networkManager.sendLogToAdmin(new Exception("setPodcastButtonClicked Empty RadioStation?"));
            return;
        }

        // The podcast tab opens only when getArchiveOn() is exactly 1; any other value shows the
        // "app-no_podcast" toast.
        if (radioManager.getActualStation().getArchiveOn() == 1) {
            setActiveBtn(podcastButton, podcastFragmentLayout);
            podcastListFragment.updateViews();
            podcastListFragment.setScrollableList();
            actualFragment = podcastListFragment;
            firebaseManager.logPageView(getActivity(), radioManager.getActualStation().getR_urlname() + "/podcast");
            AdFactory.getInstance(getActivity()).showFullScreenAds(getActivity());
        } else {
            Toast.makeText(
                    getActivity(), networkManager.getLocalized("app-no_podcast"), Toast.LENGTH_SHORT
            ).show();
        }

        Bundle bundle = new Bundle();
        bundle.putString("station_id", radioManager.getActualStation().getRid());
        bundle.putString("station_name", radioManager.getActualStation().getR_name());
        firebaseManager.logEvent("station_podcast_list", bundle);
    }

    /**
     * The webcam opens only when the station has a non-null, non-empty R_webcam. The activity is
     * locked to landscape, and 1500 ms later the stream is disconnected and a popup with a WebView
     * is built. Its size is read from the content container at that later time.
     */
    @Click(R.id.webcam)
    void webCamButtonClicked() {
        songListFragment.hideDateTimePicker();
        programFragment.hideDateTimePicker();
        RadioStation actualStation = radioManager.getActualStation();
        if (actualStation != null && actualStation.getR_webcam() != null && !actualStation.getR_webcam().equals("")) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            webcamButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The stream stays disconnected while the webcam is open; the popup's close
                    // button reconnects it.
                    playerManager.disconnect();

                    final PopupWindow popup = new PopupWindow(getActivity());
                    final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // The popup is sized from the first child of the activity's content view, 20
                    // px smaller in each dimension, and centered on it.
                    final ViewGroup container = (ViewGroup) ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0);
                    final View layout = inflater.inflate(R.layout.view_webview, null);
                    final WebView webView = layout.findViewById(R.id.webview);
                    ImageButton closeButton = layout.findViewById(R.id.close);
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // If the activity is gone, the close does nothing, so the popup stays
                            // and the stream is not reconnected. Otherwise it forces sensor
                            // portrait, dismisses the popup, reconnects, and 500 ms later hands
                            // rotation back to the sensor.
                            if (getActivity() == null) {
                                return;
                            }
                            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                            popup.dismiss();
                            playerManager.connect();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                                }
                            }, 500);
                            firebaseManager.logPageView(getActivity(), radioManager.getActualStation().getR_urlname());
                        }
                    });

                    // A null WebcamData leaves the WebView empty. Because the callback's thread is
                    // not fixed here, the view work is posted to the UI thread.
                    networkManager.getWebcam(radioManager.getActualStation(), new Callback<WebcamData>() {
                        @Override
                        public void handle(final WebcamData webcamData) {
                            if (webcamData != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        webView.getSettings().setJavaScriptEnabled(true);

                                        // In String.format, %% produces a literal %, so the body
                                        // style reads width:100%; height:100%.
                                        String html = String.format("<!DOCTYPE html><html><head><title></title></head><body style=\"background: #301a2f; color: white; width:100%%; height:100%%;\">%s</body></html>", webcamData.getR_webcam());
                                        // Only width and height attributes of exactly three digits
                                        // are rewritten. The width becomes 100%, and the height
                                        // becomes the WebView height in dp minus 20: at 1000 px
                                        // and density 2.5, pxToDp gives 400, so height="380".
                                        html = html.replaceAll("width=\"(\\d{3})\"", "width=\"100%\"");
                                        html = html.replaceAll("height=\"(\\d{3})\"", "height=\"" + (pxToDp(webView.getHeight()) - 20) + "\"");
                                        // The markup is loaded with the server's base URL so the
                                        // embedded content resolves relative links and runs as if
                                        // it came from that origin, not from about:blank.
                                        webView.loadDataWithBaseURL(NetworkManager.REFERER, html, "text/html", "UTF-8", null);
                                        firebaseManager.logPageView(getActivity(), radioManager.getActualStation().getR_urlname() + "/webcam");
                                    }
                                });
                            }
                        }
                    });

                    popup.setContentView(layout);
                    popup.setElevation(10);
                    popup.setWidth(container.getWidth() - 20);
                    popup.setHeight(container.getHeight() - 20);
                    popup.showAtLocation(container, Gravity.CENTER, 0, 0);
                    popup.update();
                }
            }, 1500);
        } else {
            Toast.makeText(
                    getActivity(), networkManager.getLocalized("app-no_webcam"), Toast.LENGTH_SHORT
            ).show();
        }

        // The webcam event is logged whenever a station exists, whether the popup or the toast was
        // shown.
        if (radioManager.getActualStation() != null) {
            Bundle bundle = new Bundle();
            bundle.putString("station_id", radioManager.getActualStation().getRid());
            bundle.putString("station_name", radioManager.getActualStation().getR_name());
            firebaseManager.logEvent("station_webcam", bundle);
        }
    }

    /**
     * Precedence makes this (actualFragment instanceof NowPlayingFragment_) == false, so only the
     * now-playing tab gets a fresh child on a configuration change; the other tabs keep their
     * instances. The song list listener is attached again because the new instance has none.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (actualFragment instanceof NowPlayingFragment_ == false) return;
        nowPlayingFragment = (NowPlayingFragment_) NowPlayingFragment_
                .builder()
                .build();
        nowPlayingFragment.setOnSongListListener(new NowPlayingFragment.SongListClickedListener() {
            @Override
            public void onSongListClicked() {
                songButtonClicked();
            }
        });
        // A commit after the host has saved its state throws. Here the failure is reported and the
        // rebuild is skipped rather than crashing the rotation: the committed instance stays.
        try {
            getFragmentManager().beginTransaction()
                    .replace(R.id.now_fragment_container, nowPlayingFragment, "NOW_PLAYING")
                    .commit();
        } catch (Exception e) {
            NetworkManager.getInstance().sendLogToAdmin(e);
            nowPlayingFragment = (NowPlayingFragment_) getFragmentManager().findFragmentByTag("NOW_PLAYING");
        }
        // The tab stays now playing, on the instance shown.
        actualFragment = nowPlayingFragment;
    }

    /**
     * Uses the system display density and truncates toward zero: with density 2.625, 10 dp gives
     * 26.25, so 26 px.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * The inverse conversion, also truncated: 100 px at density 2.625 gives 38.09, so 38 dp.
     */
    public static int pxToDp(int px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    public PodcastListFragment getPodcastListFragment() {
        return podcastListFragment;
    }

    /**
     * Returns early with no manager, no station, or an unbound heartButton, so it is safe to call
     * before views exist or after the station is cleared.
     */
    public void updateAllViews() {
        if (radioManager == null) return;
        if (radioManager.getActualStation() == null) return;
        if (heartButton == null) return;
        if (radioManager.getLikedStations().contains(radioManager.getActualStation().getRid())) {
            heartButton.setImageResource(R.drawable.sziv_full);
        } else {
            heartButton.setImageResource(R.drawable.sziv);

        }
        // This only hides the mini player when the panel is expanded; showing it again is left to
        // collapseComplete.
        if (((MainActivity) getActivity()).getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            miniPlayerView.setVisibility(View.GONE);
        }

        RadioStation actualStation = radioManager.getActualStation();
        // The old top bar text is read before it is overwritten below. For a type 0 station, a
        // name that is neither the "Radio Name" placeholder nor the new name means a different
        // station was playing, so a full-screen ad is shown.
        CharSequence name = radioTopbarName.getText();
        if (actualStation.getStationType() == 0) {
            if (!name.equals("Radio Name") && !name.equals(actualStation.getR_name())) {
                // Ha valóban volt már lejátszott állomás és most is van
                AdFactory.getInstance(getActivity()).showFullScreenAds(getActivity());
            }
        }

        // Type 1 stations get a "Podcast - " prefix in the mini title; the top bar shows the plain
        // name for every type.
        if (actualStation.getStationType() == 1) {
            radioTopbarName.setText(actualStation.getR_name());
            miniTitle.setText("Podcast - " + actualStation.getR_name());
        } else {
            radioTopbarName.setText(actualStation.getR_name());
            miniTitle.setText(actualStation.getR_name());
        }
        // Counts the feature buttons left visible by the four checks. Zero hides the button row
        // and clears the bar background at 75 dp height; otherwise the height is 101 dp. At
        // density 2 that is 150 px versus 202 px.
        Integer visibleButtonCount = 0;
        // R_yvideo is parsed as an int here, so a non-numeric value throws NumberFormatException.
        // songButtonClicked compares the same field as the string "1".
        if (Integer.parseInt(actualStation.getR_yvideo()) == 1) {
            songListButton.setVisibility(View.VISIBLE);
            visibleButtonCount++;
        } else {
            songListButton.setVisibility(View.GONE);
        }

        if (actualStation.getArchiveOn() == 1) {
            podcastButton.setVisibility(View.VISIBLE);
            visibleButtonCount++;
        } else {
            podcastButton.setVisibility(View.GONE);
        }

        if (actualStation.getSettings().isScheduleOn()) {
            programButton.setVisibility(View.VISIBLE);
            visibleButtonCount++;
        } else {
            programButton.setVisibility(View.GONE);
        }

        if (actualStation.getR_webcam() != null && actualStation.getR_webcam().length() > 0) {
            webcamButton.setVisibility(View.VISIBLE);
            visibleButtonCount++;
        } else {
            webcamButton.setVisibility(View.GONE);
        }

        if (visibleButtonCount == 0) {
            this.funcBtnsLayout.setVisibility(View.GONE);
            this.topActionBarContLayout.setBackgroundResource(0);
            ViewGroup.LayoutParams params = topActionBarContLayout.getLayoutParams();
            params.height = Math.round(
                    TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 75f, getResources().getDisplayMetrics()
                    )
            );
            topActionBarContLayout.setLayoutParams(params);
        } else {
            this.funcBtnsLayout.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = topActionBarContLayout.getLayoutParams();
            params.height = Math.round(
                    TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 101f, getResources().getDisplayMetrics()
                    )
            );
            topActionBarContLayout.setLayoutParams(params);
        }

        // This branch needs song details with a non-null artist. Podcast stations show the current
        // podcast's A_title. Other stations show "artist - track", or the artist alone when the
        // track is null or empty: artist "A" with track "B" gives "A - B".
        if (playerManager.getSongDetails() != null && playerManager.getSongDetails().getArtist() != null) {
            if (actualStation.getStationType() == 1) {
                PodcastDetails podcast = actualStation.getActPodcast();
                if (podcast != null) {
                    miniSongTitle.setText(podcast.getA_title());
                }
            } else {
                if (playerManager.getSongDetails().getTrack() != null && !playerManager.getSongDetails().getTrack().equals("")) {
                    miniSongTitle.setText(String.format("%s - %s", playerManager.getSongDetails().getArtist(), playerManager.getSongDetails().getTrack()));
                } else {
                    miniSongTitle.setText(playerManager.getSongDetails().getArtist());
                }
            }
            // An empty image URL falls back to the station's Play_250_250 image.
            String image = playerManager.getSongDetails().getImageUrl();
            if (image.equals("")) {
                image = radioManager.getActualStation().getSettings().getPlay_250_250();
            }

            // The ObjectKey signature ties Glide's cache entry to Util.getCacheTime, so a new
            // value forces a reload instead of reusing the cached bitmap.
            Glide
                    .with(getActivity())
                    .load(Uri.parse(image))
                    .signature(new ObjectKey(Util.getCacheTime(getActivity())))
                    .into(radioImage);

            if (playerManager.getSongDetails().getType().equals("1")) {
                indicatorImage.setImageResource(R.drawable.music_icon);
            } else {
                indicatorImage.setImageResource(R.drawable.sound_icon);
            }

        } else {
            // Without song details, the current program's title is used unless it is null or the
            // literal text "null". The indicator then becomes INVISIBLE, keeping its space, and
            // the title is blanked. The station's 250 image is loaded in both cases.
            if (radioManager.getActualStation().getActProgram() != null && !"null".equals(radioManager.getActualStation().getActProgram().getTitle())) {
                miniSongTitle.setText(radioManager.getActualStation().getActProgram().getTitle());

                if (radioManager.getActualStation().getActProgram().getType().equals(1)) {
                    indicatorImage.setImageResource(R.drawable.music_icon);
                } else {
                    indicatorImage.setImageResource(R.drawable.sound_icon);
                }
                indicatorImage.setVisibility(View.VISIBLE);
            } else {
                indicatorImage.setVisibility(View.INVISIBLE);
                miniSongTitle.setText("");
            }

            Glide
                    .with(getActivity())
                    .load(Uri.parse(radioManager.getActualStation().getSettings().getPlay_250_250()))
                    .signature(new ObjectKey(Util.getCacheTime(getActivity())))
                    .into(radioImage);
        }

        // The now-playing child refreshes only while it is the active tab.
        if (actualFragment == nowPlayingFragment) {
            nowPlayingFragment.updateViews();
        }
    }

    /**
     * Connects only when RadioManager reports that a connection is allowed; otherwise it does
     * nothing.
     */
    public void startStream() {
        if (radioManager.isCanConnect()) {
            playerManager.connect();
        }

    }

    /**
     * All five tab buttons are reset to the unselected tint before the chosen one turns white.
     * With a non-null layout, only that container stays visible, and the ad rules run on the
     * button's id, so every caller that passes a layout also passes a button. When the restricted
     * area is allowed or extra ads are off, the sticky ad container's visibility is left as it
     * was.
     */
    public void setActiveBtn(ImageButton button, FrameLayout layout) {
        int unselectedColor = ContextCompat.getColor(getActivity(), R.color.unselectedColor);
        nowPlayingButton.setColorFilter(unselectedColor);
        songListButton.setColorFilter(unselectedColor);
        programButton.setColorFilter(unselectedColor);
        podcastButton.setColorFilter(unselectedColor);
        webcamButton.setColorFilter(unselectedColor);
        if (button != null) {
            button.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white));
        }

        if (layout != null) {
            nowFragmentLayout.setVisibility(View.GONE);
            songsFragmentLayout.setVisibility(View.GONE);
            programFragmentLayout.setVisibility(View.GONE);
            podcastFragmentLayout.setVisibility(View.GONE);
            layout.setVisibility(View.VISIBLE);

            if (!BillingFactory.getInstance(getActivity()).allowRestrictedArea()) {
                if (AdmobHelper.getInstance().allowExtraAds(getActivity())) {
                    if (button.getId() != R.id.nowPlaying) {
                        AdFactory.getInstance(getActivity()).showStickyBtmAds(getActivity());
                        bottomStickyAdsCont.setVisibility(View.VISIBLE);
                    } else {
                        bottomStickyAdsCont.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    public PlayerBaseFragment getActualFragment() {
        return actualFragment;
    }
}
