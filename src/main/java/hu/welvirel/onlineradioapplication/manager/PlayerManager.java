/*
 * Runs radio playback by starting a background audio service, binding a MediaBrowserCompat to it
 * and sending transport commands through the MediaControllerCompat that the connection callback
 * registers on the activity. Playback state comes back through mediaControllerCallback. It toasts
 * each new state and records it on the current stream server. On an error it moves to the next
 * server of the station, on a stop it tears the session down, and it then passes the state to
 * every StateUpdate delegate. A Handler loop ticks TimerUpdate delegates once a second, and a
 * chain of popups asks the user for a rating. Nearly every method reads the activity field, so
 * setActivity must be called before use.
 */
package hu.welvirel.onlineradioapplication.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.activity.TimerActivity;
import hu.welvirel.onlineradioapplication.model.SongDetails;
import hu.welvirel.onlineradioapplication.model.StreamServer;
import hu.welvirel.onlineradioapplication.service.BackgroundAudioService_;
import hu.welvirel.onlineradioapplication.service.MyDownloadService;
import hu.welvirel.onlineradioapplication.util.Callback;

import java.util.ArrayList;
import java.util.List;

public class PlayerManager {
    public interface StateUpdate {
        public void actualStateUpdated(PlaybackStateCompat stateCompat);
    }

    public interface TimerUpdate {
        public void updated();
    }

    public interface SessionRefreshListener {
        public void onSessionRefresh();
    }

    public interface PodcastSeekListener {
        public void onPodcastSeek(int position);
    }

    public interface ScreenEventListener {
        public void onScreenStateChanged(int i);
    }

    public interface VolumeEvent {
        public void onVolumeChanged(float f);
    }

    /**
     * Flags for clearPlayerManager: STATE_PLAYING returns early and keeps the timer and the
     * download service running, STATE_PAUSED tears those down as well.
     */
    private static final int STATE_PAUSED = 0;
    private static final int STATE_PLAYING = 1;

    private MediaBrowserCompat mediaBrowser;
    private MediaControllerCompat mediaController;
    private PlaybackStateCompat currentState;
    private SongDetails songDetails;
    private VolumeEvent volumeEventListener;
    private SessionRefreshListener sessionRefreshListener;
    private ScreenEventListener screenEventListener;
    private PodcastSeekListener podcastSeekListener;
    /**
     * Position of the playing server in the actual station's server list; set when a server
     * reaches STATE_PLAYING and advanced, wrapping to 0, when that server fails.
     */
    private int currentIndex = 0;
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private boolean recording = false;
    Activity activity;
    private TimerActivity timerActivity;

    NetworkManager networkManager;

    RadioManager radioManager;

    FirebaseManager firebaseManager;

    public SongDetails getSongDetails() {
        return songDetails;
    }

    public void setSongDetails(SongDetails songDetails) {
        this.songDetails = songDetails;
    }

    public void setVolumeEventListener(VolumeEvent volumeEventListener) {
        this.volumeEventListener = volumeEventListener;
    }

    public void setScreenEventListener(ScreenEventListener screenEventListener) {
        this.screenEventListener = screenEventListener;
    }

    public void setPodcastSeekListener(PodcastSeekListener podcastSeekListener) {
        this.podcastSeekListener = podcastSeekListener;
    }

    public void setSessionRefreshListener(SessionRefreshListener sessionRefreshListener) {
        this.sessionRefreshListener = sessionRefreshListener;
    }

    public void RefreshSession(){
        if (sessionRefreshListener != null){
            sessionRefreshListener.onSessionRefresh();
        }
    }

    /**
     * Stops any running audio service instance and then starts a fresh one before binding, so each
     * call begins a new session. A failure to start the service is reported and logged, but the
     * browser is still rebuilt and connected.
     */
    public void connect() {
        if(isAudioServiceRunning(BackgroundAudioService_.class)) {
            BackgroundAudioService_.intent(activity).stop();
        }
        try {
            firebaseManager.logEvent("BackgroundAudioService_", "PM-123");
            // From Android O the app must start the service with startForegroundService; older
            // versions use the generated intent builder.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Context context = activity.getApplicationContext();
                Intent serviceIntent = new Intent(context, BackgroundAudioService_.class);
                context.startForegroundService(serviceIntent);
            }else{
                BackgroundAudioService_.intent(activity).start();
            }
        }catch (Exception e) {
            networkManager.sendLogToAdmin(e);
            Log.e("K", "BackgroundAudioService_ connect fail", e);
        }
        // Drops the old browser connection before the field is replaced, so the previous binding
        // does not stay open.
        if (mediaBrowser != null && mediaBrowser.isConnected()) {
            try {
                mediaBrowser.disconnect();
            }catch (Exception e){
                Log.e("K", "mediaBrowser.disconnect: ", e);
            }
        }
        mediaBrowser = new MediaBrowserCompat(activity,
                new ComponentName(activity, BackgroundAudioService_.class),
                mediaBrowserConnectionCallback,
                null);

        // Connecting is asynchronous: the controller and the play request only appear once
        // mediaBrowserConnectionCallback.onConnected runs.
        mediaBrowser.connect();
        // The radio manager's can-connect flag is cleared as soon as a connection is requested,
        // not when it completes.
        radioManager.setCanConnect(false);
    }

    public MediaBrowserCompat getMediaBrowser() {
        return mediaBrowser;
    }

    public void setVolumeTo(float volume) {
        if (volumeEventListener != null){
            volumeEventListener.onVolumeChanged(volume);
        }
    }

    public void setScreenEventTo(int eventCode) {
        if (screenEventListener != null){
            screenEventListener.onScreenStateChanged(eventCode);
        }
    }

    public void seekToPodcast(int seekTime){
        if (podcastSeekListener != null){
            podcastSeekListener.onPodcastSeek(seekTime);
        }
    }

    /**
     * StateUpdate delegates are only ever added, never removed, and each one is called once per
     * distinct playback state.
     */
    private List<StateUpdate> stateDelegates = new ArrayList<StateUpdate>();

    public void addDelegate(StateUpdate delegate) {
        this.stateDelegates.add(delegate);
    }

    /**
     * Once bound, it builds a controller from the session token and registers the state callback.
     * It also publishes the controller on the activity, so play, pause and the other commands can
     * find it through getMediaController(activity). Playback is then requested right away with a
     * fixed media id.
     */
    private MediaBrowserCompat.ConnectionCallback mediaBrowserConnectionCallback = new MediaBrowserCompat.ConnectionCallback() {
        @Override
        public void onConnected() {
            super.onConnected();
            try {
                if (mediaBrowser.isConnected()) {
                    mediaController = new MediaControllerCompat(activity, mediaBrowser.getSessionToken());
                    mediaController.registerCallback(mediaControllerCallback);
                    MediaControllerCompat.setMediaController(activity, mediaController);
                    MediaControllerCompat.getMediaController(activity).getTransportControls().playFromMediaId("placeholderID", null);
                }
            }catch (Exception err){
                Log.e("K", "mediaBrowserConnectionCallback: ", err);
            }
        }
    };

    /**
     * The order matters. The session gets a "disconnect" command and the callback is unregistered
     * before the browser disconnects, so no later state changes reach this manager. The audio
     * service is stopped after that.
     */
    protected void clearPlayerManager(int flag){
        if (mediaController != null) {
            mediaController.sendCommand("disconnect", null, null);
            mediaController.unregisterCallback(mediaControllerCallback);
        }

        if (mediaBrowser != null && mediaBrowser.isConnected()) {
            try {
                mediaBrowser.disconnect();
            }catch (Exception e){
                Log.e("K", "mediaBrowser.disconnect: ", e);
            }

        }

        if(isAudioServiceRunning(BackgroundAudioService_.class)) {
            BackgroundAudioService_.intent(activity).stop();
        }

        // The STATE_STOPPED branch of the state callback passes STATE_PLAYING, so a stopped stream
        // never cancels the timer or the download service.
        if(flag == STATE_PLAYING) return;

        stopTimer();

        // The stop action is sent only when the download service is already running, so this step
        // never starts it.
        if(isAudioServiceRunning(MyDownloadService.class)) {
            Context context = getActivity().getApplicationContext();
            Intent stopIntent = new Intent(context, MyDownloadService.class);
            stopIntent.setAction("DOWNLOAD_STOP");
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(stopIntent);
            }else{
                context.startService(stopIntent);
            }
        }
    }

    /**
     * Full teardown: the session, the audio service, the timer loop and any running download all
     * stop.
     */
    public void disconnect() {
        clearPlayerManager(STATE_PAUSED);
    }

    /**
     * With the service running, it resumes through the registered transport controls. Otherwise
     * connect() rebuilds everything, and onConnected then starts playback by itself.
     */
    public void play() {
        if(isAudioServiceRunning(BackgroundAudioService_.class)) {
            MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(activity);
            if (mediaController != null && mediaController.getTransportControls() != null) {
                mediaController.getTransportControls().play();
            }
        } else {
            connect();
        }
    }

    /**
     * Like pause, prev and next, this does nothing unless the audio service is running and a
     * controller has been registered on the activity.
     */
    public void close() {
        if(isAudioServiceRunning(BackgroundAudioService_.class)) {
            MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(activity);
            if (mediaController != null && mediaController.getTransportControls() != null) {
                mediaController.getTransportControls().stop();
            }
        }
    }

    public void pause() {
        if(isAudioServiceRunning(BackgroundAudioService_.class)) {
            MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(activity);
            if (mediaController != null && mediaController.getTransportControls() != null) {
                mediaController.getTransportControls().pause();
            }
        }
    }

    public void prev() {
        if(isAudioServiceRunning(BackgroundAudioService_.class)) {
            MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(activity);
            if (mediaController != null && mediaController.getTransportControls() != null) {
                mediaController.getTransportControls().skipToPrevious();
            }
        }
    }

    public void next() {
        if(isAudioServiceRunning(BackgroundAudioService_.class)) {
            MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(activity);
            if (mediaController != null && mediaController.getTransportControls() != null) {
                mediaController.getTransportControls().skipToNext();
            }
        }
    }

    private MediaControllerCompat.Callback mediaControllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            super.onMetadataChanged(metadata);
            System.out.println(metadata);
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            super.onPlaybackStateChanged(state);
            // Only changes in the state code count, so repeated reports of the same state produce
            // no toast, failover or delegate call. A report whose code is unchanged is not stored
            // in currentState either.
            if (state != null) {
                if(currentState == null || state.getState() != currentState.getState()) {
                    showStateToast(state);
                    currentState = state;
                    // The new state is stored on the actual server. The server's index is recorded
                    // only on STATE_PLAYING, and indexOf gives -1 when that server is not in the
                    // station's list. Any exception here, for example from a missing station, is
                    // reported along with the server and the list.
                    if (radioManager.getActualServer() != null) {
                        StreamServer actualServer = radioManager.getActualServer();
                        List<StreamServer> all = null;
                        try {
                            all = radioManager.getActualStation().getServers();
                            actualServer.setState(state);
                            if(state.getState() == PlaybackStateCompat.STATE_PLAYING) {
                                currentIndex = all.indexOf(actualServer);
                            }
                        }catch (Exception err){
                            networkManager.sendLogToAdmin(err, "AC SERVER " +radioManager.getActualServer()+", ALL "+ all);
                        }
                    }
                    // On error, fail over to the next server of the station
                    if(state.getState() == PlaybackStateCompat.STATE_ERROR &&
                            currentIndex == radioManager.getActualStation().getServers().indexOf(radioManager.getActualServer())){
                        // Failover runs only when the recorded index still points at the actual
                        // server. The index wraps after the last server: with three servers, 2
                        // becomes 0 and 0 becomes 1. A station with a single server reconnects to
                        // that same server.
                        if(currentIndex == radioManager.getActualStation().getServers().size() - 1){
                            currentIndex = 0;
                        }else {
                            currentIndex++;
                        }

                        StreamServer nextPlay = radioManager.getActualStation().getServers().get(currentIndex);
                        radioManager.setActualServer(nextPlay);
                        try {
                            // connect() restarts the service and the browser, and onConnected asks
                            // for playback again. A further error on the new server repeats this
                            // step with the next index.
                            connect();
                        }catch (Exception err){
                            networkManager.sendLogToAdmin(err, currentIndex + ", " + radioManager.getActualStation().toString() + ", " + nextPlay.toString());
                        }
                        // Each failover is logged to analytics as play_error with the station's id
                        // and name.
                        Bundle params = new Bundle();
                        params.putString("station_id", radioManager.getActualStation().getRid());
                        params.putString("station_name", radioManager.getActualStation().getR_name());
                        firebaseManager.logEvent("play_error", params);
                    }

                    // A stopped stream releases the session and the service but leaves the timer
                    // and the download running.
                    if(state.getState() == PlaybackStateCompat.STATE_STOPPED){
                        clearPlayerManager(STATE_PLAYING);
                    }

                    // Delegates are called in the order they were added, after any failover or
                    // teardown above has started.
                    for (StateUpdate delegate : stateDelegates) {
                        delegate.actualStateUpdated(state);
                    }
                }
            }
        }
    };

    /**
     * Holds whichever rating popup is currently open; each present method replaces it, and the
     * button handlers dismiss the one held here.
     */
    PopupWindow popup;
    /**
     * The no-argument constructor binds the Handler to the Looper of the thread that creates this
     * manager, and the timer ticks run on that thread.
     */
    private Handler handler  = new Handler();
    private List<TimerUpdate> delegates = new ArrayList<TimerUpdate>();

    public void addDelegate(TimerUpdate delegate) {
        this.delegates.add(delegate);
    }

    /**
     * The repost sits in finally, so the loop keeps its one-second period even when a delegate
     * throws. The exception still leaves run().
     */
    private Runnable statusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                for (TimerUpdate delegate : delegates) {
                    delegate.updated();
                }
            } finally {
                handler.postDelayed(statusChecker, 1000);
            }
        }
    };

    /**
     * The first tick runs at once on the calling thread, and later ticks follow every 1000 ms
     * until stopTimer.
     */
    public void startTimer(TimerActivity act) {
        timerActivity = act;
        statusChecker.run();
    }

    /**
     * Writes RUNNING = 0 into the timer activity's private preferences, if a timer activity was
     * given, and then removes any pending tick. If no tick is queued, the removal has no effect.
     */
    public void stopTimer() {
        if(timerActivity != null) {
            timerActivity.getPreferences(Context.MODE_PRIVATE).edit().putLong("RUNNING", 0L).apply();
            Log.e("K", "RUNNING 0");
        }
        handler.removeCallbacks(statusChecker);
    }

    /**
     * Matches the class name against the running services that ActivityManager reports. Any
     * exception, including a null activity, gives false. From Android O the platform lists only
     * this app's own services, and those are the only ones checked here.
     */
    private boolean isAudioServiceRunning(Class<?> cls) {
        boolean output  = false;
        try {
            ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (cls.getName().equals(service.service.getClassName()))
                    output = true;
            }
        } catch (Exception err) {
        }
        return output;
    }

    public PlaybackStateCompat getCurrentState() {
        return currentState;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Only playing, connecting and error states show a toast; every other state is silent.
     */
    public void showStateToast(PlaybackStateCompat state) {
        switch (state.getState()) {
            case PlaybackStateCompat.STATE_PLAYING:
                Toast.makeText(activity, networkManager.getLocalized("app-server_connected"), Toast.LENGTH_SHORT).show();
                break;
            case PlaybackStateCompat.STATE_CONNECTING:
                Toast.makeText(activity, networkManager.getLocalized("app-server_connecting"), Toast.LENGTH_SHORT).show();
                break;
            case PlaybackStateCompat.STATE_ERROR:
                Toast.makeText(activity, networkManager.getLocalized("app-server_error"), Toast.LENGTH_SHORT).show();
                break;
        }

    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public PopupWindow getPopup() {
        return popup;
    }

    private float rating;
    private boolean needsToPresentPopup = true;
    public boolean isNeedsToPresentPopup() { return needsToPresentPopup; }

    /**
     * Shows only while the app is unrated and the start count is a multiple of 30. For example,
     * counts 0, 30 and 60 show it, while 31 does not. needsToPresentPopup is not checked here;
     * callers read it through its getter.
     */
    public void presentRatingPopup() {
        if(radioManager.isRated() == false && radioManager.getStarts()%30 == 0) {
            popup = new PopupWindow(activity);
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup container = activity.findViewById(android.R.id.content);
            ViewGroup group = (ViewGroup) container.getChildAt(0);
            View popupView = inflater.inflate(R.layout.view_survey_1, null);

            ImageButton btnClose = popupView.findViewById(R.id.close);
            RatingBar ratingBar = popupView.findViewById(R.id.ratingBar);
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                }
            });
            TextView ratingTitle = popupView.findViewById(R.id.ratingTitle);
            TextView ratingSubtitle = popupView.findViewById(R.id.ratingSubtitle);
            Button ratingButton = popupView.findViewById(R.id.ratinButton);
            ratingTitle.setText(networkManager.getLocalized("app-review_title"));
            ratingSubtitle.setText(networkManager.getLocalized("app-review_subtitle"));
            ratingButton.setText(networkManager.getLocalized("app-review_send"));
            ratingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Zero stars shows an error and returns without marking the app rated. A
                    // rating above 3.99, meaning 4 or more stars, opens the store prompt. A rating
                    // between zero and 4 is saved for the feedback form. Both non-zero paths mark
                    // the app rated.
                    if(ratingBar.getRating() == 0.0f){
                        Toast.makeText(activity, networkManager.getLocalized("app-rate_star_error"), Toast.LENGTH_SHORT).show();
                        return;
                    }else if (ratingBar.getRating() > 3.99f) {
                        popup.dismiss();
                        presentAppStoreReview();
                    } else {
                        popup.dismiss();
                        rating = ratingBar.getRating();
                        presentReviewForm();
                    }
                    radioManager.setRated(true);
                }
            });

            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing stops later presentation through the flag but does not mark the app
                    // as rated.
                    needsToPresentPopup = false;
                    popup.dismiss();
                }
            });

            popup.setContentView(popupView);

            popup.setElevation(10);
            // The popup is 100 pixels narrower and shorter than the first child of the content
            // view, centred horizontally.
            popup.setWidth(group.getWidth()-100);
            popup.setHeight(group.getHeight()-100);
            popup.showAtLocation(group, Gravity.CENTER_HORIZONTAL,0,0);
            popup.update();
        }
    }

    /**
     * Second step for ratings below 4 stars: it collects a written reason and sends it by email
     * together with the star rating.
     */
    private void presentReviewForm() {
        popup = new PopupWindow(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup container = activity.findViewById(android.R.id.content);
        ViewGroup group = (ViewGroup) container.getChildAt(0);
        View popupView = inflater.inflate(R.layout.view_survey_2, null);

        ImageButton btnClose = popupView.findViewById(R.id.close);

        EditText editText = popupView.findViewById(R.id.textInput);
        final TextView title = popupView.findViewById(R.id.ratingTitle);
        final TextView subTitle = popupView.findViewById(R.id.ratingSubtitle);
        Button ratingButton = popupView.findViewById(R.id.ratinButton);
        title.setText(networkManager.getLocalized("app-review_feedback_title"));
        subTitle.setText(networkManager.getLocalized("app-review_feedback_subtitle"));
        ratingButton.setText(networkManager.getLocalized("app-review_send"));
        editText.setHint(networkManager.getLocalized("app-review_feedback_placeholder"));
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // While the text box has focus, the title and subtitle are hidden. Text that
                // equals the localized placeholder is cleared so the user starts with an empty
                // field.
                if (hasFocus){
                    title.setVisibility(View.GONE);
                    subTitle.setVisibility(View.GONE);
                    if (editText.getText().toString().equals(networkManager.getLocalized("app-review_feedback_placeholder"))){
                        editText.setText("");
                    }
                }else{
                    title.setVisibility(View.VISIBLE);
                    subTitle.setVisibility(View.VISIBLE);
                }
            }
        });

        ratingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // matches("") is true only for an empty string, so text made of spaces alone still
                // counts as a reason and is sent.
                if(!editText.getText().toString().matches("")) {
                    needsToPresentPopup = false;
                    popup.dismiss();
                    // The rating is cut to an integer by the cast, so 3.5 stars is sent as 3. The
                    // send result is ignored, and the popup has already been dismissed.
                    networkManager.sendEmail(String.format("rating: %d, message: %s", (int)rating, editText.getText().toString()), new Callback<Boolean>() {
                        @Override
                        public void handle(Boolean value) {

                        }
                    });
                }else{
                    Toast.makeText(activity, networkManager.getLocalized("app-review_please_write_reason"), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Closing the form leaves needsToPresentPopup unchanged, but the app was already marked
        // rated in the first popup.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close the window when clicked
                popup.dismiss();
            }
        });

        popup.setContentView(popupView);

        popup.setElevation(10);
        // PopupWindow is not focusable by default, and the EditText needs focus to take keyboard
        // input.
        popup.setFocusable(true);
        popup.setWidth(group.getWidth()-100);
        popup.setHeight(group.getHeight()-100);

        popup.showAtLocation(group, Gravity.CENTER_HORIZONTAL,0,0);
        popup.update();
    }

    /**
     * Third step for ratings of 4 stars or more: it offers to open the app's store listing.
     */
    private void presentAppStoreReview() {
        popup = new PopupWindow(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup container = activity.findViewById(android.R.id.content);
        ViewGroup group = (ViewGroup) container.getChildAt(0);
        View popupView = inflater.inflate(R.layout.view_survey_3, null);

        ImageButton btnClose = popupView.findViewById(R.id.close);

        TextView ratingTitle = popupView.findViewById(R.id.ratingTitle);
        TextView ratingSubtitle = popupView.findViewById(R.id.ratingSubtitle);
        Button ratingButton = popupView.findViewById(R.id.ratinButton);
        ratingTitle.setText(networkManager.getLocalized("app-review_store_title"));
        ratingSubtitle.setText(networkManager.getLocalized("app-review_store_subtitle"));
        ratingButton.setText(networkManager.getLocalized("app-review_store_send"));
        ratingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared before the store opens, so the rating prompt is not offered
                // again.
                needsToPresentPopup = false;
                launchMarket();
                popup.dismiss();
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close the window when clicked
                popup.dismiss();
            }
        });

        popup.setContentView(popupView);

        popup.setElevation(10);
        popup.setWidth(group.getWidth()-100);
        popup.setHeight(group.getHeight()-100);
        popup.showAtLocation(group, Gravity.CENTER_HORIZONTAL,0,0);
        popup.update();
    }

    private void launchMarket() {
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activity.startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
        }
    }


    /**
     * Empty hook, run by PlayerManager_ after its managers have been injected.
     */
    public void init() {

    }
}
