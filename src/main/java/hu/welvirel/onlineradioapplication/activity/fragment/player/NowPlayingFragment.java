/*
 * Drives the now-playing screen: onViewCreated binds the album, controls and container layouts and
 * routes each control to a handler, and init then sets up the server list, the ad/cover toggle and
 * the playback-state delegates. Button handlers call PlayerManager, RadioManager and
 * NetworkManager and log an analytics event through FirebaseManager. For lyrics, song recognition
 * and recording they first check BillingFactory and otherwise open a payment layer. Network
 * results come back through callbacks and are posted to the UI thread, while the lyricsRunning and
 * shazamRunning flags keep one request of each kind in flight. Recording state is shared through
 * PlayerManager and static RecordService fields, and the record button's pulse animator is kept in
 * that view's tag.
 */
package hu.welvirel.onlineradioapplication.activity.fragment.player;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.media3.exoplayer.RenderersFactory;
import androidx.recyclerview.widget.GridLayoutManager;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.RadioApplication;
import hu.welvirel.onlineradioapplication.activity.MainActivity;
import hu.welvirel.onlineradioapplication.activity.MainActivity_;
import hu.welvirel.onlineradioapplication.databinding.FragmentNowPlayingBinding;
import hu.welvirel.onlineradioapplication.databinding.PartAlbumSectionBinding;
import hu.welvirel.onlineradioapplication.databinding.PartPlayerControlsBinding;
import hu.welvirel.onlineradioapplication.manager.FirebaseManager;
import hu.welvirel.onlineradioapplication.manager.NetworkManager;
import hu.welvirel.onlineradioapplication.manager.PlayerManager;
import hu.welvirel.onlineradioapplication.manager.RadioManager;
import hu.welvirel.onlineradioapplication.model.LyricsResponse;
import hu.welvirel.onlineradioapplication.model.RadioStation;
import hu.welvirel.onlineradioapplication.model.ShazamData;
import hu.welvirel.onlineradioapplication.model.SongDetails;
import hu.welvirel.onlineradioapplication.model.StreamServer;
import hu.welvirel.onlineradioapplication.model.events.SettingsUpdatedEvent;
import hu.welvirel.onlineradioapplication.service.AdFactory;
import hu.welvirel.onlineradioapplication.service.AdmobHelper;
import hu.welvirel.onlineradioapplication.service.BillingFactory;
import hu.welvirel.onlineradioapplication.service.CCastService;
import hu.welvirel.onlineradioapplication.service.DialogBoxService;
import hu.welvirel.onlineradioapplication.service.KillableRunnable;
import hu.welvirel.onlineradioapplication.service.MyLog;
import hu.welvirel.onlineradioapplication.service.RecordService;
import hu.welvirel.onlineradioapplication.util.Callback;
import hu.welvirel.onlineradioapplication.util.SongPagerView;
import hu.welvirel.onlineradioapplication.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Player sub-screen built on PlayerBaseFragment; updateViews overrides the base version and also
 * runs on each SettingsUpdatedEvent. The bindings stay null until onViewCreated, so handlers that
 * touch them assume the view already exists.
 */
public class NowPlayingFragment extends PlayerBaseFragment {
    /**
     * All three bindings wrap the same root view in onViewCreated and split it into the album
     * section, the player controls and the outer container.
     */
    public PartAlbumSectionBinding partAlbumSectionBinding;
    PartPlayerControlsBinding partPlayerControlsBinding;
    FragmentNowPlayingBinding nowPlayingBinding;
    /**
     * Request code passed to ActivityCompat.requestPermissions when write storage is asked for
     * before recording on devices below Android Q.
     */
    public static final int REQUEST_WRITE_STORAGE = 112;
    /**
     * Orientation at view creation, captured in onCreateView from the current configuration.
     */
    int lastOrientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Adapter of the serverSelector list, created in initServerSelector and refilled by the second
     * playback-state delegate in init, so it is null until init has run.
     */
    private NowPlayingServerListAdapter mAdapter;
    NetworkManager networkManager;
    PlayerManager playerManager;
    public RadioManager radioManager;
    /**
     * Pending delayed stop after a recorder error; handleRecordError calls kill on the previous
     * instance before posting a replacement 2000 ms later.
     */
    KillableRunnable errorHTimer;
    public FirebaseManager firebaseManager;
    /**
     * Recording stream URL, written by playPauseRecord and also by the background thread started
     * in the record dialog's OK handler.
     */
    private String cUrl;
    /**
     * Keep one recognition and one lyrics request at a time; each is cleared when its request
     * finishes or is cancelled.
     */
    private Boolean shazamRunning = false;
    private Boolean lyricsRunning = false;
    /**
     * True while the ad view replaces the album cover. init, the two toggle buttons and
     * refreshAdsCoverBtnStatus set it; refreshAdsCoverBtnStatus forces it to false for subscribers
     * with restricted-area access.
     */
    private boolean isAdSelected = true;
    /**
     * Seconds since the epoch of the last ad refresh in updateViews; starting at 0 makes the first
     * call that has a station refresh ads.
     */
    private long lastAdRefresh = 0;
    /**
     * Callback to be notified when the song list is clicked.
     */
    SongListClickedListener songListClickedListener;


    /**
     * Toggles playback for the actual station, then fades the button out and back in and swaps its
     * image at the midpoint. A failure while reading the station is reported and ends the press
     * before any animation or analytics event.
     */
    public void playTogglePressed() {
        RadioStation actualStation;
        try {
            actualStation = radioManager.getActualStation();
        } catch (Exception e) {
            if (networkManager != null) {
                networkManager.sendLogToAdmin(e);
            }
            MyLog.addMessage("playTogglePressed", e);
            return;
        }
        // Player errors are reported here but do not stop the button refresh and logging below.
        try {
            // If is podcast, stop playing podcast
            if (actualStation != null && actualStation.getStationType() == 1) {
                reloadRadioStreamAfterPodcast(true);
            } else if ((playerManager.getCurrentState() != null &&
                    (playerManager.getCurrentState().getState() == PlaybackStateCompat.STATE_PLAYING || playerManager.getCurrentState().getState() == PlaybackStateCompat.STATE_BUFFERING))) {
                playerManager.close();
            } else {
                playerManager.play();
            }

        } catch (Exception e) {
            networkManager.sendLogToAdmin(e);
        }
        // Fades out over 200 ms and swaps the image only once the button is transparent, then
        // fades back in over 200 ms; setBigPlayButtonImage therefore reads the player state 200 ms
        // after the toggle.
        partPlayerControlsBinding.playToggleControl.animate().alpha(0.0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setBigPlayButtonImage();
                partPlayerControlsBinding.playToggleControl.animate().alpha(1.0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                });
            }
        });
        // The event is logged only when a station was read, even if the player call above failed.
        if (actualStation != null) {
            Bundle bundle = new Bundle();
            bundle.putString("station_id", actualStation.getRid());
            bundle.putString("station_name", actualStation.getR_name());
            firebaseManager.logEvent("station_play_pause", bundle);
        }
    }

    /**
     * Leaves podcast mode: stops the podcast list player, resets the station to type 0 with
     * podcast index -1 and, when asked, sends playFromMediaId with the literal "clearPodcast"
     * through the activity's media controller. It does nothing when the actual station is not a
     * podcast.
     */
    public void reloadRadioStreamAfterPodcast(Boolean doPlayRadioStation) {
        RadioStation actualStation = radioManager.getActualStation();
        if (actualStation != null && actualStation.getStationType() == 1) {
            ((MainActivity) playerManager.getActivity()).getPlayerFragment().getPodcastListFragment().stopPlaying();
            actualStation.setStationType(0);
            actualStation.setActPodcastIndex(-1);
            if (doPlayRadioStation) {
                // Relies on a media controller having been attached to the activity.
                getActivity().getMediaController().getTransportControls()
                        .playFromMediaId("clearPodcast", null);
            }
        }
    }

    /**
     * Chooses the toggle image with the same rule as playTogglePressed: podcast stations show
     * play, a playing or buffering state shows pause, and anything else shows play. Called after
     * the toggle fade and from the playback-state delegate registered in init.
     */
    public void setBigPlayButtonImage() {
        try {
            RadioStation actualStation = radioManager.getActualStation();
            if (actualStation != null && actualStation.getStationType() == 1) {
                partPlayerControlsBinding.playToggleControl.setImageResource(R.drawable.play);
            } else if (playerManager.getCurrentState() != null &&
                    (playerManager.getCurrentState().getState() == PlaybackStateCompat.STATE_PLAYING
                            || playerManager.getCurrentState().getState() == PlaybackStateCompat.STATE_BUFFERING)) {
                partPlayerControlsBinding.playToggleControl.setImageResource(R.drawable.pause);
            } else {
                partPlayerControlsBinding.playToggleControl.setImageResource(R.drawable.play);
            }
        } catch (Exception e) {
            // Errors are reported with the extra string "FIXED" instead of reaching the caller,
            // which may be a playback-state delegate.
            networkManager.sendLogToAdmin(e, "FIXED");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with register in onResume, so settings events are not delivered while the fragment
        // is paused.
        EventBus.getDefault().unregister(this);
    }


    /**
     * Delivered on the main thread because updateViews changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnSettingsUpdated(SettingsUpdatedEvent e) {
        updateViews();
    }


    /**
     * Skips forward through PlayerManager and logs next_pressed. The station id and name are read
     * after next() returns; when no station is set, the literal "no actual station" is used for
     * both.
     */
    public void nextPressed() {
        try {
            playerManager.next();
            Bundle bundle = new Bundle();
            bundle.putString("station_id",
                    radioManager.getActualStation() == null ? "no actual station" : radioManager.getActualStation().getRid());
            bundle.putString("station_name",
                    radioManager.getActualStation() != null ? radioManager.getActualStation().getR_name() : "no actual station");
            firebaseManager.logEvent("next_pressed", bundle);
        } catch (Exception e) {
            networkManager.sendLogToAdmin(e);
        }
    }

    /**
     * Mirror of nextPressed that uses prev() and logs prev_pressed.
     */
    public void prevPressed() {
        try {
            playerManager.prev();
            Bundle bundle = new Bundle();
            bundle.putString("station_id",
                    radioManager.getActualStation() == null ? "no actual station" : radioManager.getActualStation().getRid());
            bundle.putString("station_name",
                    radioManager.getActualStation() != null ? radioManager.getActualStation().getR_name() : "no actual station");
            firebaseManager.logEvent("prev_pressed", bundle);
        } catch (Exception e) {
            networkManager.sendLogToAdmin(e);
        }
    }

    /**
     * Subscribers (allowRestrictedArea) start the lyrics lookup, and others get the payment layer
     * titled with the localized app-lyrics-title. The lyrics_pressed event carries is_subscribed
     * as "1" or "0", plus the station id and name when a station is set.
     */
    public void lyricsPressed() {
        RadioStation actualStation = radioManager.getActualStation();
        Bundle bundle = new Bundle();
        if (actualStation != null) {
            bundle.putString("station_id", actualStation.getRid());
            bundle.putString("station_name", actualStation.getR_name());
        }
        if (BillingFactory.getInstance(getActivity()).allowRestrictedArea()) {
            startLyricsProcess();
            bundle.putString("is_subscribed", "1");
        } else {
            BillingFactory.getInstance(getActivity())
                    .openPaymentLayer(getActivity(), networkManager.getLocalized("app-lyrics-title"));
            bundle.putString("is_subscribed", "0");
        }
        firebaseManager.logEvent("lyrics_pressed", bundle);
    }

    /**
     * Hides the cover and shows the spinner, then requests lyrics for the current song id;
     * processLyricsResp restores both views. With no current song no request is sent and
     * lyricsRunning stays false.
     */
    protected void startLyricsProcess() {
        if (lyricsRunning) return;
        // Reaches the cover through the container layout by id, while processLyricsResp shows it
        // again through the album section binding; both refer to the album_cover_container view.
        nowPlayingBinding.nowPlayingContainerLayout.findViewById(R.id.album_cover_container).setVisibility(View.GONE);
        partAlbumSectionBinding.spinKit.setVisibility(View.VISIBLE);
        if (partAlbumSectionBinding.albumCoverContainer.getCurrentSong() != null) {
            // Set while a request runs, so repeated taps start no second one. processLyricsResp
            // resets it to false on completion.
            lyricsRunning = true;
            networkManager.getLyrics(partAlbumSectionBinding.albumCoverContainer.getCurrentSong().getRs_id(), this::processLyricsResp);
        }
    }

    /**
     * Casts the host activity to MainActivity_ and opens its settings with true.
     */
    public void partPlayerSettingsPressed() {
        ((MainActivity_) getActivity()).showSettings(true);
    }

    /**
     * Handles the lyrics result. It returns early once the fragment is detached, and view work is
     * posted with runOnUiThread because the callback may come from another thread.
     */
    protected void processLyricsResp(LyricsResponse result) {
        if (getActivity() == null) {
            return;
        }
        // A non-null result opens a dialog titled with the current song title text and holding the
        // lyrics with a localized OK button; a null result shows nothing. In both cases the
        // spinner is hidden, the cover shown and lyricsRunning cleared.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (result != null) {
                    DialogBoxService.getInstance()
                            .showNoAutoCloseDialog(getActivity(), partPlayerControlsBinding.songTitle.getText().toString(),
                                    result.getTxt(),
                                    networkManager.getLocalized("app-ok"), 0, null, null);
                }
                partAlbumSectionBinding.spinKit.setVisibility(View.GONE);
                partAlbumSectionBinding.albumCoverContainer.setVisibility(View.VISIBLE);
                lyricsRunning = false;
            }
        });

    }

    /**
     * Returns without logging when no station is selected. Otherwise it is gated like
     * lyricsPressed: subscribers start recognition, others see the payment layer titled
     * app-shazam-title, and shazam_pressed is logged with is_subscribed.
     */
    public void shazamPressed() {
        RadioStation actualStation = radioManager.getActualStation();
        if (actualStation == null) return;
        Bundle bundle = new Bundle();
        bundle.putString("station_id", actualStation.getRid());
        bundle.putString("station_name", actualStation.getR_name());
        if (BillingFactory.getInstance(getActivity()).allowRestrictedArea()) {
            startShazamProcess();
            bundle.putString("is_subscribed", "1");
        } else {
            BillingFactory.getInstance(getActivity())
                    .openPaymentLayer(getActivity(), networkManager.getLocalized("app-shazam-title"));
            bundle.putString("is_subscribed", "0");
        }
        firebaseManager.logEvent("shazam_pressed", bundle);
    }

    /**
     * Guarded by shazamRunning so only one recognition runs at a time. The flag is cleared by the
     * cancel button, by cancelling the dialog (back or a tap outside) or by the recognition
     * callback.
     */
    protected void startShazamProcess() {
        if (shazamRunning) return;
        shazamRunning = true;
        // Stations whose r_yvideo is "1" ask for confirmation first, with the current song title
        // substituted for {actSong} in the message; any other value starts recognition at once.
        // This relies on shazamPressed having checked for a null station.
        if (radioManager.getActualStation().getR_yvideo().equals("1")) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle(networkManager.getLocalized("app-shazam-title"));
            Map<String, String> params = new HashMap<>();
            params.put("{actSong}", partPlayerControlsBinding.songTitle.getText().toString());
            alertDialog.setMessage(networkManager.getLocalized("app-shazam-dialog-txt", params));
            // OK starts recognition; shazamRunning stays set until the recognition callback clears
            // it.
            alertDialog.setPositiveButton(networkManager.getLocalized("app-ok"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            getSongDetailsWithShazam();
                            dialog.dismiss();
                        }
                    });

            alertDialog.setNegativeButton(networkManager.getLocalized("app-cancel"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            shazamRunning = false;
                        }
                    });
            // Covers the back key and taps outside the dialog, which bypass the negative button.
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    shazamRunning = false;
                }
            });

            alertDialog.show();
        } else {
            getSongDetailsWithShazam();
        }
    }

    /**
     * Shows the spinner over a hidden cover and asks NetworkManager to recognise the song on the
     * actual station and server. The callback restores the views on the UI thread, toasts the
     * artist and title joined by " - " on success or the localized app-shazam-fail text on null,
     * and clears shazamRunning.
     */
    protected void getSongDetailsWithShazam() {
        partAlbumSectionBinding.albumCoverContainer.setVisibility(View.GONE);
        partAlbumSectionBinding.spinKit.setVisibility(View.VISIBLE);
        networkManager.getShazam(radioManager.getActualStation(), radioManager.getActualServer(),
                new Callback<ShazamData>() {
                    @Override
                    public void handle(ShazamData result) {
                        // The response can arrive after the fragment is detached. Returning here
                        // skips the UI update; the flag is cleared for a later press.
                        if (getActivity() == null) {
                            shazamRunning = false;
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                partAlbumSectionBinding.spinKit.setVisibility(View.GONE);
                                partAlbumSectionBinding.albumCoverContainer.setVisibility(View.VISIBLE);
                                if (result != null) {
                                    // Fills a SongDetails from the result's artist, title and
                                    // image URLs plus the station's getPlay_250_250 image.
                                    SongDetails recognizedSong = new SongDetails();
                                    recognizedSong.setRs_artist(result.getArtist());
                                    recognizedSong.setRs_track(result.getTitle());
                                    recognizedSong.setITunesImageUrl(result.getItunes());
                                    recognizedSong.setYTImageUrl(result.getYoutube());
                                    recognizedSong.setImageUrl(radioManager.getActualStation().getSettings().getPlay_250_250());

                                    Toast.makeText(getActivity(), result.getArtist() + " - " +  result.getTitle(),
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getActivity(), networkManager.getLocalized("app-shazam-fail"),
                                            Toast.LENGTH_LONG).show();
                                }
                                // Cleared only after the views are restored on the UI thread, so
                                // presses during the wait are ignored by startShazamProcess.
                                shazamRunning = false;
                            }
                        });
                    }
                }
        );
    }

    /**
     * Entry point for recording: it returns without a station, logs record_pressed, and shows the
     * payment layer to non-subscribers. While a recording is active and
     * RecordService.CONVERTER_RUNNING is set, only an attention dialog appears. Otherwise a dialog
     * offers start or stop depending on playerManager.isRecording(), with an extra info button
     * when starting.
     */
    public void recordPressed() {
        RadioStation actualStation = radioManager.getActualStation();
        if (actualStation == null) return;
        Bundle bundle = new Bundle();
        bundle.putString("station_id", actualStation.getRid());
        bundle.putString("station_name", actualStation.getR_name());
        firebaseManager.logEvent("record_pressed", bundle);
        if (!BillingFactory.getInstance(getActivity()).allowRestrictedArea()) {
            BillingFactory.getInstance(getActivity())
                    .openPaymentLayer(getActivity(), networkManager.getLocalized("app-rec_title"));
            bundle.putString("is_subscribed", "0");
        } else {
            if (playerManager.isRecording() && RecordService.CONVERTER_RUNNING) {
                DialogBoxService.getInstance()
                        .showDialog(getActivity(), networkManager.getLocalized("app-attention"),
                                networkManager.getLocalized("app-record-cstart"),
                                networkManager.getLocalized("app-ok"), 0, null);

                return;
            }
            bundle.putString("is_subscribed", "1");
            // WRITE_EXTERNAL_STORAGE is requested only below Android Q; the dialog below opens
            // without waiting for the permission result.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                requestPermission(getActivity());
            }
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog
                    .setTitle(networkManager.getLocalized(playerManager.isRecording() ? "app-rec_stop_title" : "app-rec_title"));
            alertDialog
                    .setMessage(playerManager.isRecording() ? networkManager.getLocalized("app-rec_stop_message") :
                            networkManager.getLocalized("app-rec-start-copyright") + "\r\n\r\n" + networkManager.getLocalized("app-rec_message"));
            alertDialog.setPositiveButton(networkManager.getLocalized("app-ok"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The recording state is read again on click, since it can change while the
                    // dialog is open.
                    if (!playerManager.isRecording()) {
                        // Detects the file extension from the recording server URL off the UI
                        // thread; this thread runs alongside playPauseRecord below, which also
                        // writes cUrl.
                        new Thread(new Runnable() {
                            public void run() {
                                cUrl = radioManager.getRecActualServer().getRsu_url();
                                RecordService.ACT_REC_FILE_EXT = RecordService.detectStreamType(cUrl);
                            }
                        }).start();
                        // The file name is the station's r_urlname, an underscore and the local
                        // time as two-digit year, month and day, then hours, minutes and seconds
                        // separated by underscores instead of colons.
                        SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH_mm_ss");
                        RecordService.ACT_REC_FILE_NAME = radioManager.getActualStation().getR_urlname() + "_" + sdf.format(new Date());
                        // Pulses the record button from its current scale to 1.2 and back, one
                        // second each way, without end; the animator is stored as the view tag so
                        // stopRecording can cancel it.
                        ObjectAnimator pulseAnim = ObjectAnimator.ofPropertyValuesHolder(partPlayerControlsBinding.recordControl,
                                PropertyValuesHolder.ofFloat("scaleX", 1.2f),
                                PropertyValuesHolder.ofFloat("scaleY", 1.2f));
                        pulseAnim.setDuration(1000);
                        pulseAnim.setRepeatCount(ObjectAnimator.INFINITE);
                        pulseAnim.setRepeatMode(ObjectAnimator.REVERSE);
                        pulseAnim.start();
                        partPlayerControlsBinding.recordControl.setTag(pulseAnim);
                        // The recording flag is set only after the download starts successfully.
                        // If starting throws, a stop is issued to undo any partial start, the pulse
                        // ends and the recorder error is shown.
                        try {
                            playPauseRecord(true);
                            // Runs only when playPauseRecord(true) returned without throwing.
                            playerManager.setRecording(true);
                        } catch (Exception e) {
                            playPauseRecord(false);
                            pulseAnim.cancel();
                            DialogBoxService.getInstance().showDialog(getActivity(), networkManager.getLocalized("app-attention"),
                                    networkManager.getLocalized("app-recorder-error"), networkManager.getLocalized("app-ok"), 0, null);
                        }
                    } else {
                        // This branch only calls playPauseRecord(false); it does not clear the
                        // recording flag or stop the pulse itself.
                        playPauseRecord(false);
                    }
                    dialog.dismiss();
                }
            }).setNegativeButton(networkManager.getLocalized("app-cancel"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            if (!playerManager.isRecording()) {
                // Offered only when starting a recording; it opens a fixed URL with ACTION_VIEW in
                // whatever app handles it.
                alertDialog.setNeutralButton(networkManager.getLocalized("app-rec-info-btn"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://euipo.europa.eu/ohimportal/en/web/observatory/faqs-on-copyright-en#8"));
                                startActivity(browserIntent);
                            }
                        });
            }
            alertDialog.show();
        }
    }

    /**
     * Ends an active recording: clears the flag, stops the download, cancels the pulse from the
     * view tag and eases the button back to scale 1 over one second, then shows a dialog and sends
     * the log buffer. An error equal to the localized app-recorder-error text is shown alone; any
     * other string is appended to the localized app-record-cend text. It does nothing when not
     * recording; with no animator in the tag it returns right after stopping the download, without
     * the dialog.
     */
    public void stopRecording(String error) {
        if (playerManager.isRecording()) {
            playerManager.setRecording(false);
            playPauseRecord(false);
            partPlayerControlsBinding.recordControl.clearAnimation();
            if (partPlayerControlsBinding.recordControl.getTag() != null) {
                ((ObjectAnimator) partPlayerControlsBinding.recordControl.getTag()).cancel();
            } else {
                return;
            }
            ObjectAnimator stopAnim = ObjectAnimator.ofPropertyValuesHolder(partPlayerControlsBinding.recordControl,
                    PropertyValuesHolder.ofFloat("scaleX", 1f),
                    PropertyValuesHolder.ofFloat("scaleY", 1f));
            stopAnim.setDuration(1000);
            stopAnim.start();
            // This path uses DOWNLOAD_DIRECTORY and is only written to the log; the path shown to
            // the user arrives through error.
            String fileName = RadioApplication.DOWNLOAD_DIRECTORY + "/" + RecordService.ACT_REC_FILE_NAME + "." + RecordService.ACT_REC_FILE_EXT;
            MyLog.addMessage(fileName);
            String message;
            if (networkManager.getLocalized("app-recorder-error").equals(error)) {
                message = error;
            } else {
                message = networkManager.getLocalized("app-record-cend") + " " + error;
            }
            DialogBoxService.getInstance().showDialog(getActivity(), networkManager.getLocalized("app-attention"),
                    message, networkManager.getLocalized("app-ok"), 0, null);
            MyLog.addMessage(error);
            // Uses the NetworkManager singleton rather than the field and sends the buffer with a
            // null exception.
            NetworkManager.getInstance().sendLogToAdmin(null, MyLog.getBuffer(true));
        }
    }

    /**
     * Normal stop: the readable download path of the file is passed as the message, so the dialog
     * shows the localized end text followed by that path.
     */
    public void stopRecording() {
        stopRecording(RadioApplication.DOWNLOAD_DIRECTORY_READABLE + "/" + RecordService.ACT_REC_FILE_NAME + "." + RecordService.ACT_REC_FILE_EXT);
    }

    /**
     * Starts (true) or stops (false) the stream download through the application's record tracker,
     * after handing the activity and NetworkManager to RecordService's static fields. cUrl is
     * refreshed from the recording server only when an actual server exists; otherwise its
     * previous value is used.
     */
    public void playPauseRecord(Boolean isStart) {
        RecordService.mainActivity = (MainActivity) getActivity();
        RecordService.networkManager = networkManager;
        if (radioManager.getActualServer() != null) {
            cUrl = radioManager.getRecActualServer().getRsu_url();
            // For URLs containing either literal, the https host prefix is replaced by a fixed
            // http address and port; other URLs pass through unchanged.
            if (cUrl.contains("radio-zu") || cUrl.contains("romantic-fm")) {
                cUrl = cUrl.replace("https://rdstrm.com", "http://203.0.113.10:8000");
            }
        }
        RadioApplication application = (RadioApplication) getActivity().getApplication();
        // Builds the renderers factory with false and passes it to toggleDownload together with a
        // fixed title and the "mp3" type.
        RenderersFactory renderersFactory = application.buildRenderersFactory(false);
        application.getRecordTracker().toggleDownload(
                "Some Radio", Uri.parse(cUrl), "mp3", renderersFactory, isStart);
    }

    /**
     * Schedules stopRecording with the localized recorder error text 2000 ms later on the main
     * thread; the no-argument Handler binds to the main looper because it is created inside
     * runOnUiThread. A call made while an earlier stop is pending first calls kill on that
     * runnable.
     */
    public void handleRecordError() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                Handler h = new Handler();
                if (errorHTimer != null) {
                    errorHTimer.kill();
                    h.removeCallbacks(errorHTimer);
                }
                errorHTimer = new KillableRunnable() {
                    public void doWork() {
                        stopRecording(networkManager.getLocalized("app-recorder-error"));
                    }
                };
                h.postDelayed(errorHTimer, 2000);
            }
        });
    }

    /**
     * Asks for WRITE_EXTERNAL_STORAGE with REQUEST_WRITE_STORAGE only when it is not yet granted;
     * the result is delivered to the activity's onRequestPermissionsResult.
     */
    private void requestPermission(Activity context) {
        int hasWriteStoragePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(context,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_STORAGE);
        }
    }


    /**
     * Opens the song view through the player fragment with true; any failure, such as a different
     * activity type, is reported instead of thrown.
     */
    public void songTitlePressed() {
        try {
            ((MainActivity) getActivity()).getPlayerFragment().songButtonClicked(true);
        } catch (Exception e) {
            networkManager.sendLogToAdmin(e);
        }
    }

    /**
     * Read by updateViews to choose between the song history and the current-song view.
     */
    public boolean getIsAdSelected() {
        return isAdSelected;
    }

    /**
     * Switches the album area to the ad: the ad button turns white and boritoButton is dimmed, the
     * ad view for the current provider is shown and the cover hidden, then ads_pressed is logged
     * and nowplaying.adbtn.press is broadcast. If any step throws, isAdSelected goes back to false
     * and the error is reported.
     */
    public void adButtonPressed() {
        Log.d("PRESSED", "AD pressed");
        try {
            isAdSelected = true;
            partAlbumSectionBinding.boritoButton.setColorFilter(
                    ContextCompat.getColor(getActivity(), R.color.unselectedColor));
            partAlbumSectionBinding.adButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white));
            setAdLayoutVisibility(View.VISIBLE);
            partAlbumSectionBinding.albumCoverContainer.setVisibility(View.GONE);
            if (radioManager.getActualStation() != null) {
                Bundle bundle = new Bundle();
                bundle.putString("station_id", radioManager.getActualStation().getRid());
                bundle.putString("station_name", radioManager.getActualStation().getR_name());
                firebaseManager.logEvent("ads_pressed", bundle);
            }
            refreshMediaSession();
        } catch (Exception e) {
            isAdSelected = false;
            if (networkManager != null) {
                networkManager.sendLogToAdmin(e);
            }
            MyLog.addMessage("adButtonPressed", e);
        }
    }

    /**
     * Inverse of adButtonPressed: it shows the cover and hides the ad view, logs albumart_pressed,
     * broadcasts, and reloads the song history. A failure resets isAdSelected to true.
     */
    public void boritoButtonPressed() {
        try {
            isAdSelected = false;
            partAlbumSectionBinding.adButton.setColorFilter(
                    ContextCompat.getColor(getActivity(), R.color.unselectedColor));
            partAlbumSectionBinding.boritoButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white));
            setAdLayoutVisibility(View.GONE);
            partAlbumSectionBinding.albumCoverContainer.setVisibility(View.VISIBLE);
            if (radioManager.getActualStation() != null) {
                Bundle bundle = new Bundle();
                bundle.putString("station_id", radioManager.getActualStation().getRid());
                bundle.putString("station_name", radioManager.getActualStation().getR_name());
                firebaseManager.logEvent("albumart_pressed", bundle);
            }
            refreshMediaSession();
            updateSongList();
        } catch (Exception e) {
            isAdSelected = true;
            if (networkManager != null) {
                networkManager.sendLogToAdmin(e);
            }
            MyLog.addMessage("adButtonPressed2", e);
        }
    }

    /**
     * Sends an implicit broadcast with action nowplaying.adbtn.press so any registered receiver
     * can react to the ad/cover switch.
     */
    private void refreshMediaSession() {
        Intent intent = new Intent();
        intent.setAction("nowplaying.adbtn.press");
        getActivity().sendBroadcast(intent);
    }

    /**
     * Opens the payment layer titled with the localized app-remove-ads text and logs noAdsButton
     * with the value click.
     */
    public void noAdsButtonPressed() {
        Log.e("K", "noAdsButtonPressed");
        BillingFactory.getInstance(getActivity())
                .openPaymentLayer(getActivity(), networkManager.getLocalized("app-remove-ads"));
        firebaseManager.logEvent("noAdsButton", "click");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before the base class creates the view, so it reflects the configuration the layout
        // is inflated for.
        this.lastOrientation = getActivity().getResources().getConfiguration().orientation;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        // The base class inflates the view; the three bindings wrap the same view, and each
        // control's click is routed to its handler.
        super.onViewCreated(view, savedInstanceState);
        partAlbumSectionBinding = PartAlbumSectionBinding.bind(view);
        partPlayerControlsBinding = PartPlayerControlsBinding.bind(view);
        nowPlayingBinding = FragmentNowPlayingBinding.bind(view);
        partAlbumSectionBinding.boritoButton.setOnClickListener(v -> boritoButtonPressed());
        partAlbumSectionBinding.adButton.setOnClickListener(v -> adButtonPressed());
        partAlbumSectionBinding.noAdsButton.setOnClickListener(v -> noAdsButtonPressed());
        partPlayerControlsBinding.partPlayerSettings.setOnClickListener(v -> partPlayerSettingsPressed());
        partPlayerControlsBinding.playToggleControl.setOnClickListener(v -> playTogglePressed());
        partPlayerControlsBinding.nextControl.setOnClickListener(v -> nextPressed());
        partPlayerControlsBinding.prevControl.setOnClickListener(v -> prevPressed());
        partPlayerControlsBinding.shazamControl.setOnClickListener(v -> shazamPressed());
        partPlayerControlsBinding.recordControl.setOnClickListener(v -> recordPressed());
        partPlayerControlsBinding.songTitleLayout.setOnClickListener(v -> songTitlePressed());
    }

    /**
     * Init function for loaded activity.
     */
    public void init() {
        // Non-subscribers get ads shown, the no-ads button when extra ads are allowed, and the ad
        // view selected. Subscribers lose the ad/cover buttons, and the album art fills its parent
        // with a 10 px top margin.
        if (!BillingFactory.getInstance(getActivity()).allowRestrictedArea()) {
            MyLog.addMessage("Reklám refresh!");
            try {
                // Ad failures are only logged so init can carry on.
                AdFactory.getInstance(getActivity()).showMainRadioAds(getActivity());
            } catch (Exception e) {
                Log.e("K", e.toString());
            }
            if (AdmobHelper.getInstance().allowExtraAds(getActivity())) {
                partAlbumSectionBinding.noAdsButton.setVisibility(View.VISIBLE);
            }
            isAdSelected = true;
        } else {
            isAdSelected = false;
            partAlbumSectionBinding.buttonsLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(0,10,0,0);
            partAlbumSectionBinding.albumArtLayout.setLayoutParams(params);
        }
        // The pager listener and mAdapter are set up here, before the delegates below can fire;
        // the second delegate uses mAdapter.
        initSongListRecyclerView();
        partAlbumSectionBinding.spinKit.setVisibility(View.GONE);
        initServerSelector();
        // The container stacks vertically in portrait and side by side in any other orientation.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            nowPlayingBinding.nowPlayingContainerLayout.setOrientation(LinearLayout.VERTICAL);
        } else {
            nowPlayingBinding.nowPlayingContainerLayout.setOrientation(LinearLayout.HORIZONTAL);
        }
        // Each call to init adds both delegates again; this first one refreshes the toggle image
        // on every state change.
        playerManager.addDelegate(new PlayerManager.StateUpdate() {
            @Override
            public void actualStateUpdated(PlaybackStateCompat newState) {
                setBigPlayButtonImage();
            }
        });

        // Refreshes the server list with the station, its servers and the selected row, which is
        // the actual server's index in the list or -1 when that server is not in it.
        playerManager.addDelegate(new PlayerManager.StateUpdate() {
            @Override
            public void actualStateUpdated(PlaybackStateCompat newState) {
                if (radioManager.getActualStation() != null) {
                    mAdapter.setActRadioStation(radioManager.getActualStation());
                    List<StreamServer> data = radioManager.getActualStation().getServers();
                    mAdapter.setDataset(data);
                    mAdapter.setSelectedItem(radioManager.getActualStation().getServers().indexOf(radioManager.getActualServer()));
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        updateViews();
        // The cast button is found in the activity's layout; any failure is ignored so init
        // completes.
        try {
            CCastService.getInstance().initCastButton(getActivity(),
                    getActivity().findViewById(R.id.castButton)
            );
        } catch (Exception e) {
        }
        // Restores the pulse when a recording is already running, for example after the view was
        // recreated.
        updateRecordingStatus();
    }

    /**
     * Same pulse setup as when a recording starts, stored in the tag so stopRecording can cancel
     * it.
     */
    void updateRecordingStatus() {
        if (playerManager.isRecording()) {
            ObjectAnimator pulseAnim = ObjectAnimator.ofPropertyValuesHolder(partPlayerControlsBinding.recordControl,
                    PropertyValuesHolder.ofFloat("scaleX", 1.2f),
                    PropertyValuesHolder.ofFloat("scaleY", 1.2f));
            pulseAnim.setDuration(1000);
            pulseAnim.setRepeatCount(ObjectAnimator.INFINITE);
            pulseAnim.setRepeatMode(ObjectAnimator.REVERSE);
            pulseAnim.start();
            partPlayerControlsBinding.recordControl.setTag(pulseAnim);
        }
    }

    /**
     * Connects the song pager: show-more goes to songListClickedListener, a page change writes the
     * song text into the title, and votes go to NetworkManager for the actual station with the
     * result only logged. setOnSongListListener must have been called before a show-more click.
     */
    void initSongListRecyclerView() {
        partAlbumSectionBinding.albumCoverContainer.setSongPagerListener(new SongPagerView.SongPagerListener() {
            @Override
            public void onShowMoreClicked() {
                songListClickedListener.onSongListClicked();
            }

            @Override
            public void songChanged(String song) {
                partPlayerControlsBinding.songTitle.setText(song);
            }

            @Override
            public void voteSong(final String songId, final boolean actualVote) {
                networkManager.voteSong(radioManager.getActualStation().getRid(), actualVote, songId,
                        new Callback<Boolean>() {
                            @Override
                            public void handle(Boolean result) {
                                Log.d("VOTE", result + "");
                            }
                        });
            }
        });
        // Tells the RecyclerView that adapter changes do not change its own size.
        partPlayerControlsBinding.serverSelector.setHasFixedSize(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with unregister in onPause, keeping the EventBus registration balanced over the
        // lifecycle.
        EventBus.getDefault().register(this);
    }

    @Override
    public void updateViews() {
        try {
            refreshAdsCoverBtnStatus();
        } catch (Exception e) {
            Log.d("Early call", e.getMessage());
        }
        if (radioManager != null && radioManager.getActualStation() != null) {
            long timeInSecs = System.currentTimeMillis() / 1000;
            // Example: with the last refresh at 1000 s, a call at 1100 s skips because 1000 < 980
            // is false, while a call at 1121 s refreshes because 1000 < 1001.
            if (this.lastAdRefresh < timeInSecs - 120) { // Do it at most every two minutes
                this.lastAdRefresh = timeInSecs;
                if (!BillingFactory.getInstance(getActivity()).allowRestrictedArea()) {
                    AdFactory.getInstance(getActivity()).showMainRadioAds(getActivity());
                }
            }
            initServerSelectorView();
            // In cover mode the song history is loaded; in ad mode only the player's current song
            // is added to the pager, falling back to the placeholder when there is none.
            if (!getIsAdSelected()) {
                updateSongs();
            } else {
                SongDetails song = playerManager.getSongDetails();
                if (song != null) {
                    partAlbumSectionBinding.albumCoverContainer.addNewSong(
                            song,
                            radioManager.getActualStation() != null ? radioManager.getActualStation().getSettings().getPlay_250_250() : null
                    );
                    // The title is "artist - track" when the track is non-empty, and just the
                    // artist otherwise.
                    partPlayerControlsBinding.songTitle.setText(song.getTrack() != null && !song.getTrack().equals("") ?
                            String.format("%s - %s", song.getArtist(), song.getTrack()) : song.getArtist());
                } else {
                    setEmptyHistoryList();
                }
            }
        }
    }

    /**
     * Requests the song history for the actual station and server and applies it on the UI thread
     * only while the activity is neither destroyed nor finishing. A non-empty list goes to the
     * pager with the station image, and an empty one shows the placeholder. Errors, including a
     * null result, are reported together with the result text.
     */
    private void updateSongList() {
        this.networkManager.songs(radioManager.getActualStation(), radioManager.getActualServer(),
                new Callback<List<SongDetails>>() {
                    @Override
                    public void handle(final List<SongDetails> result) {
                        if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing()) {
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        if (result.size() > 0) {
                                            partAlbumSectionBinding
                                                    .albumCoverContainer
                                                    .setSongList(result, radioManager.getActualStation().getSettings().getPlay_250_250());
                                        } else {
                                            setEmptyHistoryList();
                                        }
                                    } catch (Exception e) {
                                        networkManager.sendLogToAdmin(e, "Result: " + result);
                                    }
                                }
                            });
                        }
                    }
                }
        );
    }

    /**
     * Reloads the song list of the actual station.
     */
    private void updateSongs() {
        // Skips the request when no station is selected.
        if(radioManager.getActualStation()==null) return;
        updateSongList();
    }

    /**
     * Builds a one-entry placeholder list. The program title is used when non-empty, otherwise the
     * station slogan. If Util.NotNullOrEmpty accepts that text it becomes the artist and the title
     * bar text; otherwise the station name becomes the track and the title bar is left as it was.
     */
    private void setEmptyHistoryList() {
        RadioStation actualStation = radioManager.getActualStation();
        if (actualStation == null) { return; }

        final String stationName = actualStation.getR_name();
        String programTitle;
        if (actualStation.getActProgram().getTitle() != null && !actualStation.getActProgram().getTitle().equals("")) {
            programTitle = actualStation.getActProgram().getTitle();
        } else {
            programTitle = actualStation.getR_slogen();
        }
        String newSong;
        SongDetails song = new SongDetails();
        if (Util.NotNullOrEmpty(programTitle)) {
            newSong = programTitle;
            song.setRs_artist(programTitle);
            partPlayerControlsBinding.songTitle.setText(newSong);
        } else {
            newSong = stationName;
            song.setRs_track(newSong);
        }
        song.setImageUrl(actualStation.getSettings().getPlay_250_250());
        List<SongDetails> initList = new ArrayList<>();
        initList.add(song);
        partAlbumSectionBinding.albumCoverContainer.setSongList(initList, actualStation.getSettings().getPlay_250_250());
    }

    /**
     * Inits server selector.
     */
    private void initServerSelectorView() {
        // Delegates to setServerSelectorView.
        setServerSelectorView();
    }

    /**
     * Shows the actual server and lets the user pick another one from a dialog.
     */
    private void setServerSelectorView() {
        // Returns early without a station or an attached activity. Otherwise the RecyclerView
        // selector is hidden and the single server item is shown, and its click handler is
        // attached only when an actual server exists.
        if (radioManager.getActualStation() == null || getActivity() == null || getActivity().getResources() == null) {
            return;
        }
        partPlayerControlsBinding.serverSelector.setVisibility(View.GONE);
        partPlayerControlsBinding.serverItem.setVisibility(View.VISIBLE);
        if (radioManager.getActualServer() != null) {
            partPlayerControlsBinding.serverName.setText(radioManager.getActualServer().getFormattedName());
            partPlayerControlsBinding.serverItem.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
                    builderSingle.setTitle(networkManager.getLocalized("app-servers_title"));
                    // Opening the picker switches the station out of podcast mode before a server
                    // is chosen, even if the dialog is then cancelled.
                    RadioStation selectedStation = radioManager.getActualStation();
                    if(selectedStation==null) return;
                    selectedStation.setStationType(0);
                    selectedStation.setActPodcastIndex(-1);
                    final List<StreamServer> servers = selectedStation.getServers();
                    final ArrayAdapter<StreamServer> arrayAdapter = new ArrayAdapter<>(
                            getActivity(),
                            android.R.layout.select_dialog_item);
                    // Rows show each StreamServer's toString, as ArrayAdapter does for items bound
                    // to a TextView layout.
                    arrayAdapter.addAll(servers);
                    builderSingle.setNegativeButton(networkManager.getLocalized("app-cancel"),
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builderSingle.setAdapter(arrayAdapter,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    try {
                                        // which is the clicked row and matches the list order,
                                        // since the adapter was filled from this same list.
                                        StreamServer clickedServer = servers.get(which);
                                        radioManager.setActualServer(clickedServer);
                                        partPlayerControlsBinding.serverName.setText(radioManager.getActualServer().getFormattedName());
                                        playerManager.connect();
                                    } catch (Exception e) {
                                        networkManager.sendLogToAdmin(e);
                                        MyLog.addMessage("FIXED selectedServerName.setText", e);
                                    }
                                }
                            });
                    builderSingle.show();
                }
            });
        }
    }

    /**
     * Creates the server list adapter with an empty list and localized texts for connected, error,
     * connecting and buffering; the list is filled later by the state delegate in init. Tapping a
     * row switches the station out of podcast mode, makes that server actual and calls connect.
     */
    private void initServerSelector() {
        partPlayerControlsBinding.serverSelector.setHasFixedSize(true);
        partPlayerControlsBinding.serverSelector.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        mAdapter = new NowPlayingServerListAdapter(getActivity(), Collections.emptyList());
        mAdapter.setTexts(
                networkManager.getLocalized("app-server_connected"),
                networkManager.getLocalized("app-server_error"),
                networkManager.getLocalized("app-server_connecting"),
                networkManager.getLocalized("app-server_buffering")
        );
        mAdapter.setOnItemClickListener(new NowPlayingServerListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(StreamServer item) {
                RadioStation selectedStation = radioManager.getActualStation();
                if (selectedStation != null) {
                    selectedStation.setStationType(0);
                    selectedStation.setActPodcastIndex(-1);
                }
                radioManager.setActualServer(item);
                playerManager.connect();
            }
        });
        partPlayerControlsBinding.serverSelector.setAdapter(mAdapter);
    }

    /**
     * Syncs the ad/cover buttons and the visible view with billing and isAdSelected. Subscribers
     * see only the cover with the buttons hidden; others see the buttons, with the selected one
     * white and the other dimmed.
     */
    private void refreshAdsCoverBtnStatus() {
        if (BillingFactory.getInstance(getActivity()).allowRestrictedArea()) {
            setAdLayoutVisibility(View.GONE);
            partAlbumSectionBinding.buttonsLayout.setVisibility(View.GONE);
            partAlbumSectionBinding.albumCoverContainer.setVisibility(View.VISIBLE);
            isAdSelected = false;
        } else {
            partAlbumSectionBinding.buttonsLayout.setVisibility(View.VISIBLE);
            if (isAdSelected) {
                partAlbumSectionBinding.boritoButton.setColorFilter(
                        ContextCompat.getColor(getActivity(), R.color.unselectedColor));
                partAlbumSectionBinding.adButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white));
                partAlbumSectionBinding.albumCoverContainer.setVisibility(View.GONE);
                setAdLayoutVisibility(View.VISIBLE);
            } else {
                partAlbumSectionBinding.adButton.setColorFilter(
                        ContextCompat.getColor(getActivity(), R.color.unselectedColor));
                partAlbumSectionBinding.boritoButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white));
                setAdLayoutVisibility(View.GONE);
                partAlbumSectionBinding.albumCoverContainer.setVisibility(View.VISIBLE);
            }
            if (!BillingFactory.getInstance(getActivity()).allowRestrictedArea() &&
                    AdmobHelper.getInstance().allowExtraAds(getActivity())) {
                partAlbumSectionBinding.noAdsButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Picks the ad view by the ad helper type: the literal "Huaw" selects albumAdsViewHW and any
     * other value albumAdsViewAD; the other view is left untouched.
     */
    private void setAdLayoutVisibility(int visibility) {
        if (AdFactory.getInstance(getActivity()).getAdhelperType().equals("Huaw")) {
            partAlbumSectionBinding.albumAdsViewHW.setVisibility(visibility);
        } else {
            partAlbumSectionBinding.albumAdsViewAD.setVisibility(visibility);
        }
    }

    /**
     * Stores the one listener used by the pager's show-more action; a later call replaces it.
     */
    public void setOnSongListListener(SongListClickedListener listener) {
        this.songListClickedListener = listener;
    }

    /**
     * Callback invoked from the song pager's show-more action in initSongListRecyclerView.
     */
    public interface SongListClickedListener {
        /**
         * Called when the song list is clicked.
         */
        void onSongListClicked();
    }
}
