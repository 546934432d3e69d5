/*
 * Plays radio streams and podcast episodes in the background as a media browser service that owns
 * a media session and an ExoMediaPlayer wrapper, and handles play, pause, skip, seek, search and
 * custom commands that arrive through the session callback. A play request goes from
 * onPlayFromMediaId or the app into loadSource, which picks the station's stream server or podcast
 * URL. It then goes to playSource, which rebuilds the player, attaches a state listener and
 * prepares asynchronously. When the player becomes ready, onPlay runs, followed by a runnable that
 * either opens the metadata socket or starts podcast time tracking. Browse requests from the car
 * client are answered in onLoadChildren with favourite and all-station menus built from the
 * network station list. Shared fields such as actualRadio, lastMSessionState, androidAutoListState
 * and the static isAAuto flag connect these paths, and onCreate must build the session and the
 * player before any callback can use them.
 */
package hu.welvirel.onlineradioapplication.service;

import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.car.app.connection.CarConnection;
import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.installations.FirebaseInstallations;

import hu.welvirel.onlineradioapplication.activity.MainActivity;
import hu.welvirel.onlineradioapplication.activity.SettingsActivity;
import hu.welvirel.onlineradioapplication.activity.VolumeActivity;
import hu.welvirel.onlineradioapplication.activity.fragment.player.PodcastListFragment;
import hu.welvirel.onlineradioapplication.manager.FirebaseManager;
import hu.welvirel.onlineradioapplication.manager.NetworkManager;
import hu.welvirel.onlineradioapplication.manager.NotificationPopupManager;
import hu.welvirel.onlineradioapplication.manager.PlayerManager;
import hu.welvirel.onlineradioapplication.manager.RadioManager;
import hu.welvirel.onlineradioapplication.model.ListState;
import hu.welvirel.onlineradioapplication.model.NotificationPopup;
import hu.welvirel.onlineradioapplication.model.PodcastDetails;
import hu.welvirel.onlineradioapplication.model.PodcastState;
import hu.welvirel.onlineradioapplication.model.RadioStation;
import hu.welvirel.onlineradioapplication.model.SongDetails;
import hu.welvirel.onlineradioapplication.model.StreamServer;
import hu.welvirel.onlineradioapplication.model.SubInfo;
import hu.welvirel.onlineradioapplication.model.events.FavChangedEvent;
import hu.welvirel.onlineradioapplication.util.Callback2;
import hu.welvirel.onlineradioapplication.util.CastMediaData;

import io.socket.client.Socket;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as a media browser service and also as a LifecycleOwner, so that the car connection
 * LiveData can be observed from inside the service. It also receives audio focus changes and the
 * screen, podcast seek and session refresh events that PlayerManager raises.
 */
public class BackgroundAudioService extends MediaBrowserServiceCompat implements LifecycleOwner, MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener, PlayerManager.ScreenEventListener, PlayerManager.PodcastSeekListener, PlayerManager.SessionRefreshListener {
    /**
     * Action names that onCustomAction compares against. The first toggles the current station in
     * the favourites, and the second wakes threads waiting on myMediaItem.
     */
    private static final String CUSTOM_ACTION_FAVORITE = "custom.action.favorite";
    private static final String CUSTOM_ACTION_SERVER = "custom.action.server";
    /**
     * Step in milliseconds for rewind and fast forward, and the margin kept before the end in
     * onPodcastSeek. For example, rewinding at 90000 ms seeks to 60000 ms.
     */
    public static final int SEEK_INTERVAL = 30000;
    /**
     * Command string checked in onCommand, ignoring case. It tears down the socket, the player and
     * the service.
     */
    public static final String COMMAND_DISCONNECT = "disconnect";
    /**
     * Static, so one value is shared by every instance in the process. Any real media id play sets
     * it to true and the internal ids placeholderID or clearPodcast reset it to false; isCarUiMode
     * reads it on SDKs above R.
     */
    private static Boolean isAAuto = false;

    @Inject
    NetworkManager networkManager;
    @Inject
    RadioManager radioManager;
    @Inject
    FirebaseManager firebaseManager;
    @Inject
    NotificationPopupManager notificationPopupManager;

    /**
     * Its connection type LiveData is observed from onCreate and feeds onConnectionStateUpdated,
     * which sets androidAuto.
     */
    CarConnection carconnection;

    /**
     * initMediaPlayer replaces this instance every time a source is played, so any reference to
     * the old player goes stale after playSource.
     */
    private ExoMediaPlayer mediaPlayer;

    private MyMediaSessionService mediaSessionService;

    /**
     * Set from outside. loadSource reuses it as metadata when the same station is loaded again,
     * and the now-playing button receiver republishes it.
     */
    private SongDetails lastSongDetail = null;
    /**
     * LIKE makes prev/next in car mode walk only the liked stations, and null means all stations.
     * It is set by onLoadChildren and by the fav| or all| prefix of a played media id.
     */
    private ListState androidAutoListState = null;
    /**
     * Queue shown on the session. onPlayFromMediaId replaces it on each station play, and the song
     * callback fills it later.
     */
    private List<MediaSessionCompat.QueueItem> playlist = new ArrayList<>();

    /**
     * Station most recently loaded by loadSource. Comparing it with radioManager's actual station
     * tells loadSource whether the station changed, which decides whether the metadata socket is
     * reopened.
     */
    private RadioStation actualRadio;
    private SocketIOService socketIOService;

    @Inject
    PlayerManager playerManager;

    SharedPreferences preferenceSettings;

    private Socket socket;
    /**
     * Set through its setter. onCustomAction and onSessionRefresh read it to republish the state,
     * and the player listener reads it so that a paused stream is not resumed when it becomes
     * ready.
     */
    private int lastMSessionState;
    /**
     * Server hash that the metadata socket was last opened with. An empty string means the default
     * first server; when the hash changes, the socket is reopened.
     */
    private String actRsuHash = "";
    private Boolean ccastStatus = false;

    /**
     * Starts at -1, which matches no player state, so the first state the listener reports always
     * passes its duplicate filter.
     */
    private int lastPlaybackState = -1;

    private Boolean isSeeking = false;
    /**
     * True only when a focus loss paused playing audio, so that regaining focus resumes playback
     * only in that case. onPlay clears it.
     */
    private Boolean autoPause = false;
    /**
     * Car connection flag kept by onConnectionStateUpdated. isCarUiMode uses it on SDK R and
     * older.
     */
    private Boolean androidAuto = false;

    /**
     * Handler that ticks the podcast position once per second. stopPodcastTime sets it back to
     * null.
     */
    public Handler myPodcastHandler = null;
    public Runnable myPodcastRunnable = null;
    /**
     * Handler that posts the delayed statistics sync. It is created anew by each
     * startRadioStatTimer call.
     */
    public Handler myRadioStatHandler = null;

    /**
     * MODE_MAX restores either full volume or the saved volume, and MODE_30_PERCENT is the ducked
     * level used during transient focus loss.
     */
    enum VolumeMode {
        MODE_MAX,
        MODE_30_PERCENT
    }

    /**
     * Driven by hand: onCreate marks it CREATED and onStartCommand marks it STARTED.
     */
    private LifecycleRegistry lifecycleRegistry;

    public void setLastMSessionState(int lastMSessionState) {
        this.lastMSessionState = lastMSessionState;
    }

    /**
     * The player listener calls this on every distinct state change, so the one-minute countdown
     * restarts each time and the sync runs only after a minute without further changes, pause or
     * stop. A pending run is cancelled before the new one is posted.
     */
    public void startRadioStatTimer(String rid) {
        if (myRadioStatHandler != null) {
            stopRadioStatTimer();
        }

        myRadioStatHandler = new Handler();
        myRadioStatHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The installation id is fetched asynchronously, so the subscription check and the
                // settings sync run in its completion listener.
                FirebaseInstallations.getInstance().getId().addOnCompleteListener(task -> {
                    SubInfo subInfo = BillingFactory.getStoredSubInfo(BackgroundAudioService.this, networkManager);

                    // Syncs only when the stored subscription is active or a Firebase user is
                    // signed in. The station id passed in is sent along.
                    if (subInfo.getStatus() || FirebaseAuth.getInstance().getCurrentUser() != null) {
                        networkManager.syncSettings(task.getResult(), subInfo, rid);
                    }
                });


            }
        }, 60000);
    }

    public void stopRadioStatTimer() {
        if (myRadioStatHandler != null) {
            // Passing null removes every pending callback and message on this handler. The handler
            // itself is kept, so the next start simply cancels again.
            myRadioStatHandler.removeCallbacksAndMessages(null);
        }
    }

    public MyMediaSessionService getMediaSessionService() {
        return mediaSessionService;
    }

    /**
     * Self-rescheduling loop with a period of one second. Each tick pushes the player position to
     * the podcast list fragment, saves that position for the current podcast, and then calls this
     * method again, which removes the old callback and posts a fresh runnable on a new handler.
     */
    public void refreshPodcastTime() {
        if (myPodcastHandler != null)
            myPodcastHandler.removeCallbacks(myPodcastRunnable);

        myPodcastRunnable = new Runnable() {
            @Override
            public void run() {
                // Assumes the player activity is a MainActivity that has a player fragment and a
                // podcast list fragment.
                PodcastListFragment podFragment = ((MainActivity) playerManager.getActivity()).getPlayerFragment().getPodcastListFragment();

                podFragment.updatePodcastCurrentTime(mediaPlayer.getCurrentPosition());

                if (actualRadio.getActPodcast() != null)
                    networkManager.saveLastPodcastState(actualRadio.getActPodcast().getA_id(), mediaPlayer.getCurrentPosition());

                refreshPodcastTime();
            }
        };

        myPodcastHandler = new Handler();
        myPodcastHandler.postDelayed(myPodcastRunnable, 1000);
    }

    /**
     * Setting the handler to null also makes the next refreshPodcastTime skip its removal step,
     * because it checks the handler first.
     */
    public void stopPodcastTime() {
        if (myPodcastHandler != null) {
            myPodcastHandler.removeCallbacks(myPodcastRunnable);
            myPodcastHandler = null;
        }
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    /**
     * The order of setup matters. The lifecycle is marked before the observer is attached, the
     * session is initialised before the player and the notification that use it, and old receivers
     * are removed before new ones are registered so that nothing is registered twice.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        lifecycleRegistry = new LifecycleRegistry(this);
        lifecycleRegistry.markState(Lifecycle.State.CREATED);

        carconnection = new CarConnection(this);
        // LiveData delivers only to active observers, so connection type changes reach
        // onConnectionStateUpdated only after onStartCommand has moved the lifecycle to STARTED.
        carconnection.getType().observe(this, this::onConnectionStateUpdated);

        RadioStation actualStation = radioManager.getActualStation();

        MyLog.addMessage("BG AUDIO ONCREATE! " + (actualStation == null ? "NULL" : "NOT NULL"));

        firebaseManager.logEvent("BackgroundAudioService_onCreate","onCreate");

        socketIOService = new SocketIOService(this);

        mediaSessionService = new MyMediaSessionService(this);
        // The session receives mediaSessionCallback, so every transport control from the
        // notification, media buttons or the car client ends up in the callback defined below.
        mediaSessionService.initMediaSession(getApplicationContext(),playerManager.getActivity(), mediaSessionCallback, radioManager);

        initMediaPlayer();

        // Shows the playing notification when a station is already selected and the paused
        // notification otherwise. Either way a notification is shown during creation.
        if (actualStation != null)
            mediaSessionService.showPlayingNotification(getApplicationContext());
        else {
            firebaseManager.logEvent("BackgroundAudioService_onPlaySkipp","2");
            // Started through startForegroundService, the service must call startForeground.
            mediaSessionService.showPausedNotification(getApplicationContext());
        }

        // Cleans up any previous registrations first. removeReceivers ignores the errors raised
        // for receivers that are not registered.
        removeReceivers();

        // The noisy-output and now-playing button receivers are registered only outside car UI
        // mode, so unplugging headphones does not pause playback while in the car.
        if (!isCarUiMode(getApplicationContext())) {
            registerReceiver(mNoisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
            registerReceiver(adbBtnPressReceiver, new IntentFilter("nowplaying.adbtn.press"));
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        registerReceiver(networkStateReceiver, intentFilter);

        // A DESTROY_APP broadcast goes to buttonReceiver, which disconnects the player manager and
        // clears the station.
        registerReceiver(buttonReceiver, new IntentFilter("DESTROY_APP"));

        try {
            // Daily usage is counted only when the current activity is a MainActivity. Any failure
            // is reported to the admin log instead of stopping the service from being created.
            if (playerManager.getActivity() != null && playerManager.getActivity() instanceof MainActivity) {
                UserStatisticHelper.getInstance(playerManager.getActivity()).increaseDailyUsage();
            }
        } catch (Exception e) {
            networkManager.sendLogToAdmin(e);
        }

        // Registers the service for screen state, podcast seek and session refresh events, which
        // arrive in the three listener methods at the bottom of the class.
        playerManager.setScreenEventListener(this);
        playerManager.setPodcastSeekListener(this);
        playerManager.setSessionRefreshListener(this);
    }

    /**
     * Moving to STARTED makes the car connection observer active. Media button intents are handed
     * to the session, which routes them to mediaSessionCallback. The intent is null when the
     * system restarts the sticky service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lifecycleRegistry.markState(Lifecycle.State.STARTED);

        MyLog.addMessage("BG onStartCommand! " + (intent != null ? intent.getExtras() : null) + " - " + flags + " - " + startId);

        Bundle extras = intent != null ? intent.getExtras() : null;

        firebaseManager.logEvent("BackgroundAudioService_onStartCommand","onStartCommand " + extras);
        // handleIntent ignores intents that are not media button intents, so ordinary start
        // intents only log.
        MediaButtonReceiver.handleIntent(mediaSessionService.mMediaSessionCompat, intent);

        // The system recreates the service after it is killed and calls this method again with a
        // null intent.
        return START_STICKY;
    }

    /**
     * Releases focus, receivers, both timers, the notification, the session and the player. The
     * session is released before the player is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The deprecated listener form of abandon is used, matching the listener passed in the
        // pre-O branch of successfullyRetrievedAudioFocus.
        audioManager.abandonAudioFocus(this);

        removeReceivers();

        stopPodcastTime();
        stopRadioStatTimer();

        NotificationManagerCompat
                .from(this)
                .cancel(MyMediaSessionService.MSESSION_NOTI_ID);

        mediaSessionService.mMediaSessionCompat.release();

        destroyMediaPlayer();

        Log.e("K", "BG AUDIO GOOD BY!");
    }

    /**
     * Loads preferenceSettings before applyVolume, because applyVolume reads it, and
     * onAudioFocusChange and onGetRoot read it later as well.
     */
    private void initMediaPlayer() {
        destroyMediaPlayer();

        preferenceSettings = getSharedPreferences("settings", MODE_PRIVATE);

        //Creating MediaPlayer instance
        mediaPlayer = new ExoMediaPlayer(getApplicationContext());
        applyVolume(VolumeMode.MODE_MAX);

        // Tags the output as music so the system treats it as music content.
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(C.AUDIO_CONTENT_TYPE_MUSIC).build());
    }

    /**
     * Leaves the field pointing at the released instance. Callers either call initMediaPlayer
     * next, or leave playback stopped after a failure.
     */
    private void destroyMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer.reset();
        }
    }


    /**
     * Returns true only when focus is granted outright. On O and newer, pause-when-ducked stops
     * the system from ducking automatically and delivers CAN_DUCK to onAudioFocusChange instead,
     * which applies the 30 percent volume. Older versions use the stream-based request.
     */
    private boolean successfullyRetrievedAudioFocus() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ?  am.requestAudioFocus(new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setOnAudioFocusChangeListener(this)
                .setWillPauseWhenDucked(true)
                .setAudioAttributes(new android.media.AudioAttributes.Builder().setContentType(android.media.AudioAttributes.CONTENT_TYPE_MUSIC).build())
                .build()) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
                : am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * First playable item built by onLoadChildren. The server custom action uses it as a monitor
     * and notifies its waiters.
     */
    private MediaBrowserCompat.MediaItem myMediaItem = null;

    /**
     * The app's own package gets a root named after the package. The car projection client gets
     * the same name with an AAUTO suffix, which onLoadChildren checks, and any other caller gets
     * null, which refuses the connection.
     */
    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        MyLog.addMessage("onGetRoot");

        if (TextUtils.equals(clientPackageName, getPackageName())) {
            return new BrowserRoot(getPackageName(), null);
        } else if (TextUtils.equals(clientPackageName, "com.google.android.projection.gearhead")) {
            BrowserRoot browserRoot = new BrowserRoot(getPackageName() + "AAUTO", null);

            Bundle bundle = new Bundle();
            bundle.putString("button","yes");

            firebaseManager.logEvent("android_auto",bundle);

            // Five seconds after the car client connects, the default radio is auto-played when
            // the load-last-radio setting is on. That setting defaults to true.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (preferenceSettings.getBoolean(SettingsActivity.SETTINGS_LOAD_LAST_RADIO_KEY, true)) {
                        if (radioManager.getDefaultRadio() != null) {
                            mediaSessionCallback.onPlayFromMediaId(radioManager.getDefaultRadio(), null);
                        }
                    }
                }
            },5000);

            return browserRoot;
        } else {
            return null;
        }
    }

    /**
     * Non-car parents get a null result. For car parents the station list is fetched over the
     * network, so result.detach() is called before returning and the result is sent from the
     * callback.
     */
    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        if (!parentId.contains("AAUTO")) {
            result.sendResult(null);
        } else {
            networkManager.getRadioStations(new Callback2<List<RadioStation>, List<NotificationPopup>>() {
                @Override
                public void handle(List<RadioStation> radioStations, List<NotificationPopup> notificationPopups) {
                    List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
                    radioManager.setRadioStationList(radioStations);

                    List<RadioStation> radioStationList = radioManager.getRadioStationList();
                    notificationPopupManager.setNotificationPopups(notificationPopups);

                    // The menus exist only when liked stations exist. With no liked stations,
                    // every car parent id, the root included, gets the flat list of all stations.
                    if (radioManager.getLikedStations().size() > 0) {
                        String forYouTitle = networkManager.getLocalized("app-your-fav-radios");

                        MediaDescriptionCompat forYouDesc = new MediaDescriptionCompat.Builder()
                                .setMediaId("favoriteAAUTO")
                                .setTitle(forYouTitle)
                                .build();

                        MediaBrowserCompat.MediaItem mbImforYou = new MediaBrowserCompat.MediaItem(forYouDesc, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);

                        String allTitle = networkManager.getLocalized("app-all-radio");

                        MediaDescriptionCompat allDesc = new MediaDescriptionCompat.Builder()
                                .setMediaId("allAAUTO")
                                .setTitle(allTitle)
                                .build();

                        MediaBrowserCompat.MediaItem mbImAll = new MediaBrowserCompat.MediaItem(allDesc, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);

                        androidAutoListState = null;

                        // The favourite folder lists the filtered, ordered liked stations and
                        // switches prev/next to the liked list. The id allAAUTO skips both
                        // branches and keeps the full list.
                        if (parentId.contains("favoriteAAUTO")) {
                            androidAutoListState = ListState.LIKE;
                            radioManager.filterLikedStations();
                            radioStationList = radioManager.getOrderedLikedRadioStationList();
                        } else if (!parentId.contains("allAAUTO")) {
                            // Root level: only the two menu entries are listed
                            if (preferenceSettings.getBoolean(SettingsActivity.SETTINGS_SAVE_FAV_SELECTED_KEY, false) && radioStationList.stream().count() > 0) {
                                androidAutoListState = ListState.LIKE;
                                MyLog.addMessage("allAAUTO" + " LIKE");
                            }

                            radioStationList = new ArrayList<>();
                            mediaItems.add(mbImforYou);
                            mediaItems.add(mbImAll);
                            MyLog.addMessage("OLD " + "allAAUTO");
                        }
                    }

                    for (RadioStation radioStation : radioStationList) {

                        Uri imgUri = null;
                        String url = null;

                        // Missing artwork settings are reported and the item is built without an
                        // icon.
                        try {
                            url = radioStation.getSettings().getPlay_250_250();
                        } catch (Exception e) {
                            networkManager.sendLogToAdmin(e,"Radio: " + radioStation.getR_name());
                        }

                        if (url != null)
                            imgUri = Uri.parse(url);

                        // The prefix records which folder the item came from, and
                        // onPlayFromMediaId reads it back. For example, rid 12 listed in
                        // favourites becomes fav|12, while the all folder and the root use all|.
                        MediaDescriptionCompat mdTrans = new MediaDescriptionCompat.Builder()
                                .setMediaId((parentId.contains("favoriteAAUTO") ? "fav|" : "all|") + radioStation.getRid())
                                .setTitle(radioStation.getR_name())
                                .setSubtitle(radioStation.getActProgram().getTitle())
                                .setDescription("The Description")
                                .setIconUri(imgUri)
                                .build();

                        MediaBrowserCompat.MediaItem mbi = new MediaBrowserCompat.MediaItem(mdTrans, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);

                        mediaItems.add(mbi);

                        // Keeps the first item ever built, across all loads, as the monitor object
                        // that the server custom action notifies.
                        if (myMediaItem == null)
                            myMediaItem = mbi;
                    }

                    result.sendResult(mediaItems);

                    firebaseManager.logEvent("aauto_load_playlist","loaded");
                }
            });

            result.detach();
        }
    }

    /**
     * On SDKs above R the answer is the static isAAuto flag, which media id plays set. On R and
     * older it is the androidAuto flag, which the car connection observer keeps.
     */
    public boolean isCarUiMode(Context c) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            return BackgroundAudioService.isAAuto;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            UiModeManager uiMode = (UiModeManager) c.getSystemService(Context.UI_MODE_SERVICE);
            return uiMode.getCurrentModeType() == Configuration.UI_MODE_TYPE_CAR;
        }

        return androidAuto;
    }

    /**
     * LOSS pauses only playing audio and marks it auto-paused. GAIN resumes only auto-paused audio
     * and restores volume, which also undoes ducking. LOSS_TRANSIENT marks playing audio and then
     * pauses it. CAN_DUCK lowers the volume when the ducking setting is on, which it is by
     * default.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        try {
            Log.e("K","onAudioFocusChange: " + focusChange);
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaSessionCallback.onPause();

                        autoPause = true;
                    }

                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (mediaPlayer != null) {
                        if (!mediaPlayer.isPlaying() && autoPause)
                            mediaSessionCallback.onPlay();

                        applyVolume(VolumeMode.MODE_MAX);
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            autoPause = true;
                        }

                        mediaSessionCallback.onPause();
                    }

                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    if (mediaPlayer != null) {
                        if (preferenceSettings.getBoolean(SettingsActivity.SETTINGS_APPLY_DUCKING_KEY, true)) {
                            applyVolume(VolumeMode.MODE_30_PERCENT);
                        }
                    }

                    break;
            }
        } catch (IllegalStateException e)
        {
            e.printStackTrace();
            mediaPlayer.release();
            initMediaPlayer();
        }
    }

    /**
     * MODE_MAX uses the saved volume percentage when the load-last-volume option is on, and 1.0
     * otherwise. The cast to float comes before the division, so a saved 65 gives 0.65 rather than
     * 0 from integer division.
     */
    private void applyVolume(VolumeMode volumeMode) {
        boolean volumeLastSelectedOption = preferenceSettings.getBoolean(VolumeActivity.VOLUME_LOAD_LAST_VOLUME_KEY, false);

        switch (volumeMode) {
            case MODE_MAX:
                float volume;
                if (volumeLastSelectedOption) {
                    volume = (float) preferenceSettings.getInt(VolumeActivity.LAST_VOLUME_KEY, 100) / 100;
                } else {
                    volume = 1.0f;
                }

                mediaPlayer.setVolume(volume);
                break;
            case MODE_30_PERCENT:
                // Ducking is skipped when a saved volume of 40 or less is in use. For example, a
                // saved 20 stays at 0.2 instead of being raised to 0.3.
                if (volumeLastSelectedOption && preferenceSettings.getInt(VolumeActivity.LAST_VOLUME_KEY, 100) <= 40) {
                    break;
                }

                mediaPlayer.setVolume(0.3f);
                break;
        }
    }

    /**
     * Releases the service's own player and not the MediaPlayer passed in.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
        }
    }

    private BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    private void doSomethingOnNetworkChange(NetworkInfo activeNetwork) {
        MyLog.addMessage("doSomethingOnNetworkChange!!!!");

        if (lastMSessionState != PlaybackStateCompat.STATE_PLAYING) {
            return;
        }

        if (activeNetwork == null) {
            mediaSessionService.setMediaPlaybackState(PlaybackStateCompat.STATE_ERROR, playerManager, radioManager);
        } else {
            if (!activeNetwork.isAvailable()) {
                mediaSessionService.setMediaPlaybackState(PlaybackStateCompat.STATE_ERROR, playerManager, radioManager);
            }
        }
    }

    /**
     * Uses two separate try blocks. The first pair of receivers is registered only outside car
     * mode, so a failure to unregister them, which raises an exception, must not stop the second
     * pair from being unregistered.
     */
    private void removeReceivers() {
        try {
            unregisterReceiver(mNoisyReceiver);
            unregisterReceiver(adbBtnPressReceiver);
            carconnection.getType().removeObservers(this);
        }catch (Exception e) { }

        try {
            unregisterReceiver(networkStateReceiver);
            unregisterReceiver(buttonReceiver);
            carconnection.getType().removeObservers(this);
        }catch (Exception e) { }
    }

    public void setLastSongDetail(SongDetails lastSongDetail) {
        this.lastSongDetail = lastSongDetail;
    }

    public List<MediaSessionCompat.QueueItem> getPlaylist() {
        return playlist;
    }

    public void setPlaylist(List<MediaSessionCompat.QueueItem> playlist) {
        this.playlist = playlist;
    }

    /**
     * Single session callback used by all transport controls. Its handler fields drive the
     * repeating play analytics ping.
     */
    private MediaSessionCompat.Callback mediaSessionCallback = new MediaSessionCompat.Callback() {

        public Handler myHandler = null;
        public Runnable myRunnable = null;

        @Override
        public void onSkipToQueueItem(long id) {
            MyLog.addMessage("OnSkipToQueueItem:" +id);
        }

        @Override
        public void onPlay() {
            super.onPlay();

            // A manual play clears the flag, so a later focus gain does not resume anything unless
            // another focus loss has paused playback.
            autoPause = false;

            //Request audio focus for playback, this registers the afChangeListener
            if (successfullyRetrievedAudioFocus() && !CCastService.getInstance().ccastServiceIsActive()) {
                try {
                    firebaseManager.logEvent("BackgroundAudioService_startForeground","onCreate");

                    // The session is made active and published as playing before the player
                    // starts, so controllers see the playing state even when start reports IDLE.
                    mediaSessionService.mMediaSessionCompat.setActive(true);
                    mediaSessionService.setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING, playerManager, radioManager);
                    RadioStation actualRadio = radioManager.getActualStation();
                    // start returns the player state. IDLE means there is no prepared source, so
                    // only the skip event is logged and the playing notification is not shown.
                    int state = mediaPlayer.start();

                    if (actualRadio == null || state == Player.STATE_IDLE) {
                        firebaseManager.logEvent("BackgroundAudioService_onPlaySkipp","1");
                    } else {
                        mediaSessionService.showPlayingNotification(getApplicationContext());
                    }

                    // For a podcast station, an idle player reloads the current station's source.
                    // loadSource uses the manager's actual station rather than the id it is given.
                    // The fragment then loads the current episode.
                    if (actualRadio != null && actualRadio.getStationType() == 1) {
                        if (state == Player.STATE_IDLE) {
                            loadSource("placeholderID", null);
                        }

                        PodcastListFragment podFragment = ((MainActivity) playerManager.getActivity()).getPlayerFragment().getPodcastListFragment();
                        podFragment.loadPodcast(actualRadio.getActPodcast().getA_id());
                    } else {
                        stopPodcastTime();
                    }


                    Bundle bundle = new Bundle();
                    bundle.putString("button","onPlay");
                    firebaseManager.logEvent("media_player",bundle);

                    // A delay of 0 sends the first ping at once. Each following ping is scheduled
                    // from the runnable.
                    pingPlayAnalytics(0);

                    // Replaces the volume listener on every play, so volume events from the app
                    // reach whichever player instance is current.
                    playerManager.setVolumeEventListener((event) -> {
                        if (mediaPlayer != null)
                            mediaPlayer.setVolume(event);
                    });
                } catch (IllegalStateException e) {
                    networkManager.sendLogToAdmin(e, "ACTR: " + radioManager.getActualStation());

                    Log.e("K","MediaPlayer Play FAIL");
                    mediaSessionService.setMediaPlaybackState(PlaybackStateCompat.STATE_ERROR, playerManager, radioManager);
                }
            } else {
                Toast.makeText(getApplicationContext(),networkManager.getLocalized("app-button-disabled"),Toast.LENGTH_LONG).show();
            }
        }

        // Cancels any pending ping before posting, so only one ping chain runs at a time.
        public void pingPlayAnalytics(int time) {
            if (myHandler != null) {
                myHandler.removeCallbacks(myRunnable);
            }

            myRunnable = getPingPlayRunnable(time == 0);
            myHandler = new Handler();
            myHandler.postDelayed(myRunnable, time);
        }


        // While the player is playing, logs radio_on_play with the station id and schedules the
        // next ping in 300000 ms, which is five minutes. Once the player stops playing, the chain
        // ends.
        protected Runnable getPingPlayRunnable(boolean isFirstPlay) {
            return new Runnable() {
                public void run() {
                    if (mediaPlayer.isPlaying()) {
                        if (radioManager.getActualStation() != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("station_id", radioManager.getActualStation().getRid());
                            firebaseManager.logEvent("radio_on_play",bundle);
                        }

                        pingPlayAnalytics(300000);
                    }
                }
            };
        }

        @Override
        public void onStop() {
            super.onStop();

            // Stop and pause share one path. The flag decides whether the player is stopped or
            // paused, and whether the session state becomes STOPPED or PAUSED.
            onPauseProcess(true);
        }

        @Override
        public void onPause() {
            super.onPause();

            onPauseProcess(false);
        }

        // Does nothing unless the player is playing. Otherwise it updates the state and
        // notification, stops a podcast in its fragment, cancels both timers and logs the event.
        // An illegal player state publishes ERROR instead.
        public void onPauseProcess(Boolean isStop) {
            try {
                if (mediaPlayer.isPlaying()) {
                    if (isStop) mediaPlayer.stop();
                    else mediaPlayer.pause();

                    mediaSessionService.setMediaPlaybackState(isStop ? PlaybackStateCompat.STATE_STOPPED : PlaybackStateCompat.STATE_PAUSED, playerManager, radioManager);
                    mediaSessionService.showPausedNotification(getApplicationContext());

                    RadioStation actualRadio = radioManager.getActualStation();

                    if (actualRadio != null && actualRadio.getStationType() == 1) {
                        PodcastListFragment podFragment = ((MainActivity) playerManager.getActivity()).getPlayerFragment().getPodcastListFragment();
                        podFragment.stopPlaying();
                    }

                    stopPodcastTime();

                    stopRadioStatTimer();

                    Bundle bundle = new Bundle();
                    bundle.putString("button", "onPause");
                    firebaseManager.logEvent("media_player",bundle);
                }
            } catch (IllegalStateException e) {
                mediaSessionService.setMediaPlaybackState(PlaybackStateCompat.STATE_ERROR, playerManager, radioManager);

                Log.e("K","MediaPlayer Pause FAIL");
            } catch (Exception e) {
                networkManager.sendLogToAdmin(e);
            }
        }

        @Override
        public void onSkipToNext() {
            super.onSkipToNext();

            try {
                // Direction is +1 for next and -1 for previous. Failures are reported rather than
                // thrown back to the session.
                skipToPrevNext(1);
            } catch (Exception e) {
                networkManager.sendLogToAdmin(e);
            }
        }

        @Override
        public void onSkipToPrevious() {
            super.onSkipToPrevious();

            try {
                skipToPrevNext(-1);
            } catch (Exception e) {
                networkManager.sendLogToAdmin(e);
            }
        }

        // With no activity, or in car mode, the neighbour comes from the car list state and is
        // played by its bare rid, which leaves the list state unchanged. On the phone, a podcast
        // station moves to the neighbouring episode of the same station, and a stream moves to the
        // neighbouring station in the list fragment's current view, which the UI then loads and
        // connects through PlayerManager.
        protected void skipToPrevNext(int direction) {
            MainActivity main = (MainActivity) playerManager.getActivity();
            RadioStation changeTo;

            if (main == null || BackgroundAudioService.this.isCarUiMode(getApplicationContext())) {
                changeTo = radioManager.getPrevNextStation(direction, androidAutoListState);
                Log.e("K","NEXT MEDIA: " + changeTo.getR_name());
                onPlayFromMediaId(changeTo.getRid(), null);
            } else {
                changeTo = radioManager.getActualStation();

                if (changeTo != null && changeTo.getStationType() == 1) {
                    PodcastListFragment podFragment = main.getPlayerFragment().getPodcastListFragment();
                    changeTo.getNextPrevPodcast(direction);

                    podFragment.loadPodcast(changeTo.getActPodcast().getA_id());

                    onPlayFromMediaId(changeTo.getRid(), null);
                } else {
                    changeTo = radioManager.getPrevNextStation(direction, main.getListFragment().getListState());

                    radioManager.setActualStation(changeTo);
                    main.getListFragment().loadRadio(changeTo, true);
                    playerManager.connect();
                }
            }

            DialogBoxService.getInstance().closeTimedDialogBox();

            // Both directions log the button as onSkipToNext.
            Bundle bundle = new Bundle();
            bundle.putString("button", "onSkipToNext");
            firebaseManager.logEvent("media_player",bundle);
        }

        @Override
        public void onRewind() {
            super.onRewind();

            // Seeks 30 seconds back from the current position. For example, 45000 ms becomes 15000
            // ms.
            long position = mediaPlayer.getCurrentPosition();
            mediaPlayer.seekTo(position - SEEK_INTERVAL);
        }

        @Override
        public void onFastForward() {
            super.onFastForward();

            long position = mediaPlayer.getCurrentPosition();
            mediaPlayer.seekTo(position + SEEK_INTERVAL);
        }

        // An empty query picks the station returned for direction 1. Any other query searches the
        // stations by text. A match is announced and played by its bare rid; no match is announced
        // and the player is stopped.
        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
            RadioStation radioStation = null;

            if (TextUtils.isEmpty(query)) {
                // The user provided generic string (i.e. 'Play a radio')
                radioStation = radioManager.getPrevNextStation(1);
            } else {
                radioStation = radioManager.searchRadioStation(query);
            }

            if (radioStation != null) {
                Toast.makeText(getApplicationContext(),networkManager.getLocalized("app-aauto-searched-radio") + ": " + query,Toast.LENGTH_LONG).show();
                onPlayFromMediaId(radioStation.getRid(), null );
            } else {
                Toast.makeText(getApplicationContext(),networkManager.getLocalized("app-no-result") + " " + networkManager.getLocalized("app-aauto-searched-radio") + ": " + query,Toast.LENGTH_LONG).show();
                mediaPlayer.stop();
            }
        }

        @Override
        public void onCustomAction(String action, Bundle extras) {
            Log.e("K","onCustomAction " + action);
            if (CUSTOM_ACTION_FAVORITE.equals(action)) {
                // Toggles the current station in the liked list and sends the whole resulting list
                // as keys fav[0], fav[1] and so on with trimmed values. A sticky FavChangedEvent
                // is posted after the save, so subscribers that register later still receive it.
                List<String> forYou =  radioManager.likeActionStation(radioManager.getActualStation());

                Map<String, String> favList = new HashMap<String, String>();

                int i = 0;
                for (String forYouItem: forYou) {
                    favList.put("fav[" + i + "]", forYouItem.trim());

                    i++;
                }

                networkManager.saveSetting(favList, new hu.welvirel.onlineradioapplication.util.Callback<Boolean>() {
                            @Override
                            public void handle(Boolean data) {
                                EventBus.getDefault().postSticky(new FavChangedEvent());
                            }
                        }
                );
            } else if (CUSTOM_ACTION_SERVER.equals(action)) {
                Log.e("k","ONCUSTOMA - > " + myMediaItem);
                // notifyAll needs the item's monitor, and there is no item before a list was loaded.
                if (myMediaItem != null)
                    synchronized (myMediaItem) {
                        myMediaItem.notifyAll();
                    }
            }

            // Every custom action ends by republishing the last session state through the session
            // service.
            mediaSessionService.setMediaPlaybackState(lastMSessionState, playerManager, radioManager);
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            // placeholderID and clearPodcast are internal ids that only reload the current station
            // and clear isAAuto. Any other id is a station id, possibly prefixed by
            // onLoadChildren, and it marks car playback.
            if (!mediaId.equals("placeholderID") && !mediaId.equals("clearPodcast")) {
                BackgroundAudioService.isAAuto = true;

                if (mediaId.indexOf("fav|") > -1) {
                    androidAutoListState = ListState.LIKE;
                } else if (mediaId.indexOf("all|") > -1) {
                    androidAutoListState = null;
                }

                // The regex removes a leading fav| or all| prefix, so fav|12 and 12 both resolve
                // to station 12.
                RadioStation station = radioManager.getStationByID(mediaId.replaceAll("(fav|all)\\|", ""));
                radioManager.setActualStation(station);

                mediaSessionService.mMediaSessionCompat.setQueueTitle(networkManager.getLocalized("app-playlists"));
                RadioStation actRadio = radioManager.getActualStation();
                StreamServer server = radioManager.getActualServer();

                // Picks the station's default server when none is selected yet, so the songs
                // request has a server to use.
                if (server == null && actRadio != null) {
                    radioManager.setDefaultServer(actRadio);
                    server = radioManager.getActualServer();
                }

                playlist = new ArrayList<>();

                // Only stations with a positive St_id get a song queue. It is filled
                // asynchronously, and every item carries the station's media id and numbers
                // starting at 1, because the id is the size before the add plus one. Other
                // stations get an empty queue at once.
                if (actRadio != null && Integer.parseInt(actRadio.getSt_id()) > 0) {
                    networkManager.songs(actRadio, server, null, "", new hu.welvirel.onlineradioapplication.util.Callback<List<SongDetails>>() {
                        @Override
                        public void handle(List<SongDetails> songs) {
                            for (SongDetails songDetails : songs) {
                                MediaDescriptionCompat track = new MediaDescriptionCompat.Builder()
                                        .setMediaId(mediaId)
                                        .setTitle(songDetails.getTime() + " - " + songDetails.getRs_artist() + " - " + songDetails.getRs_track())
                                        .setIconUri(Uri.parse(songDetails.getImageUrl()))
                                        .build();

                                MediaSessionCompat.QueueItem newQueueItem = new MediaSessionCompat.QueueItem(track, playlist.size() + 1);

                                playlist.add(newQueueItem);
                            }

                            try {
                                mediaSessionService.mMediaSessionCompat.setQueue(playlist);
                            } catch (Exception e) {
                                networkManager.sendLogToAdmin(e);

                                MyLog.addMessage("mediaSessionService.mMediaSessionCompat.setQueue", e);
                            }
                        }
                    });
                } else
                    mediaSessionService.mMediaSessionCompat.setQueue(playlist);
            } else {
                BackgroundAudioService.isAAuto = false;
            }

            // The source loads immediately, without waiting for the song queue.
            loadSource(mediaId, extras);
        }

        // Detects a station change by reference before actualRadio is updated. A new rid is
        // adopted and stored as the default radio; the same rid reuses the last song details as
        // metadata. The method then picks the server, publishes metadata and hands the URL and a
        // follow-up runnable to playSource. Any exception logs and destroys the player.
        public void loadSource(String mediaId, Bundle extras) {
            try {
                final Boolean radioStationChange = (actualRadio != radioManager.getActualStation());

                SongDetails sd = null;

                if (actualRadio == null || !actualRadio.getRid().equals(radioManager.getActualStation().getRid())) {
                    actualRadio = radioManager.getActualStation();

                    if (actualRadio != null) radioManager.setDefaultRadio(radioManager.getActualStation().getRid());
                } else {
                    if (lastSongDetail != null) sd = lastSongDetail;
                }

                StreamServer server;

                // Without a current station there is nothing to play, and the method returns
                // before any broadcast or metadata update.
                if (actualRadio == null) return;

                if (radioManager.getActualServer() == null) {
                    radioManager.setDefaultServer(actualRadio);

                    server = radioManager.getActualServer();
                } else {
                    server = radioManager.getActualServer();

                    // An existing server selection is mirrored into PlayerManager as that server's
                    // index in the station's list.
                    playerManager.setCurrentIndex(radioManager.getActualStation().getServers().indexOf(radioManager.getActualServer()));
                }

                // Broadcasts radio.metadata.action before the new metadata is set up.
                Intent intent = new Intent();
                intent.setAction("radio.metadata.action");
                sendBroadcast(intent);

                mediaSessionService.initMediaSessionMetadata(sd, radioManager, playerManager, getApplicationContext());

                String url = server.getRsu_url();
                final PodcastDetails pd = actualRadio.getActPodcast();

                Runnable runnableAfterPlay = new Runnable() {
                    @Override
                    public void run() {
                        String hash = "";
                        StreamServer act = radioManager.getActualServer();

                        if (act != null) {
                            int serverIndex = -1;

                            try {
                                serverIndex = radioManager.getActualStation().getServers().indexOf(act);
                            } catch (Exception e) {
                                networkManager.sendLogToAdmin(e, "Server: " + act.getRsu_id());
                            }

                            // A hash is used only for a server after the first one, or for a rid
                            // containing an underscore. For example, the second server, at index
                            // 1, gives its hash, while the first server of rid 12 gives an empty
                            // hash.
                            if (serverIndex > 0 || actualRadio.getRid().indexOf("_") > -1)
                                hash = act.getRsu_hash();
                        }

                        // The socket is reopened only when the station changed, the server hash
                        // changed, or clearPodcast was requested. A different server of the same
                        // station with the same hash keeps the existing socket.
                        if (radioStationChange || !actRsuHash.equals(hash) || mediaId.equals("clearPodcast")) {
                            actRsuHash = hash;
                            socketIOService.initMediaDataSocketService(actualRadio, actRsuHash, mediaSessionService, radioManager, playerManager, getApplicationContext());
                        }

                        stopPodcastTime();
                    }
                };

                // A podcast replaces both the URL and the follow-up runnable. The server's state
                // is reset to NONE at position 0 and speed 1, and after playback starts the
                // metadata shows the episode title, the socket closes and podcast time tracking
                // begins.
                if (actualRadio.getStationType() == 1 && pd != null) {
                    PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();

                    stateBuilder.setState(PlaybackStateCompat.STATE_NONE, 0, 1f);
                    server.setState(stateBuilder.build());

                    url = pd.getA_source_url();
                    runnableAfterPlay = new Runnable() {
                        @Override
                        public void run() {
                            SongDetails sd = new SongDetails();
                            sd.setArtist(pd.getA_title());
                            sd.setTrack("");
                            sd.setItunes_pic(radioManager.getActualStation().getSettings().getPlay_250_250());

                            mediaSessionService.initMediaSessionMetadata(sd, radioManager, playerManager, getApplicationContext());

                            socketIOService.disconnectSocket();

                            refreshPodcastTime();
                        }
                    };
                }

                playSource(url, runnableAfterPlay, mediaId);
            } catch (Exception e) {
                Log.e("K", "loadSource FAIL", e);

                destroyMediaPlayer();
            }
        }

        // Stops and rebuilds the player and publishes CONNECTING. It then either hands the source
        // to Cast or prepares it locally with a listener that maps player states to session
        // states. A failure anywhere rebuilds the player.
        public void playSource(String url, Runnable runnableAfterPlay, String mediaId) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }

                initMediaPlayer();

                mediaSessionService.setMediaPlaybackState(PlaybackStateCompat.STATE_CONNECTING, playerManager, radioManager);

                RadioStation rs = radioManager.getActualStation();

                // Live streams, station type 0, get a # fragment holding the current epoch
                // milliseconds, so each load uses a distinct URI string. The fragment is not sent
                // in the HTTP request.
                if (rs.getStationType() == 0)
                    url += "#" + new Date().getTime();

                // When Cast is active, the stream goes to the receiver and nothing plays locally.
                // Artwork prefers the 512 image, podcasts get a Podcast prefix, and the subtitle
                // is the episode title or a type-2 schedule title that is not the literal text
                // null. The follow-up runnable runs immediately.
                if (CCastService.getInstance().ccastServiceIsActive()) {
                    String ccastArtwork;
                    if (rs.getSettings().getPlay_512() != null) ccastArtwork = rs.getSettings().getPlay_512();
                    else ccastArtwork = rs.getSettings().getPlay_250_250();

                    String modStr = rs.getStationType() == 1 ? "Podcast - " : "";
                    String ccastTitle = modStr + rs.getR_name();
                    String ccastSubTitle = "";

                    if (rs.getStationType() == 1) {
                        ccastSubTitle = rs.getActPodcast().getA_title();
                    } else {
                        if (rs.getActSchedule() != null && !"null".equals(rs.getActSchedule().getTitle()) && rs.getActSchedule().getType().equals(2)) {
                            ccastSubTitle = rs.getActSchedule().getTitle();
                        }
                    }

                    CastMediaData cmd = new CastMediaData(url, ccastTitle, ccastSubTitle, ccastArtwork);
                    CCastService.getInstance().loadStream(cmd);

                    if (runnableAfterPlay != null) runnableAfterPlay.run();

                    return;
                }

                mediaPlayer.setDataSource(getApplicationContext(), Uri.parse(url), new Player.Listener() {
                    @Override
                    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                        // Repeated reports of the same state are ignored, so the side effects
                        // below run once per transition.
                        if (lastPlaybackState == playbackState) return;

                        lastPlaybackState = playbackState;

                        // READY starts playback through onPlay and then runs the follow-up
                        // runnable. BUFFERING and IDLE are published as BUFFERING and PAUSED. A
                        // podcast that reaches ENDED is handled as a stop.
                        if (playbackState == Player.STATE_READY) {
                            // A stream paused while it was buffering stays paused once it is ready.
                            if (lastMSessionState != PlaybackStateCompat.STATE_PAUSED)
                                mediaSessionCallback.onPlay();

                            if (runnableAfterPlay != null)
                                runnableAfterPlay.run();
                        } else if (playbackState == Player.STATE_BUFFERING) {
                            mediaSessionService.setMediaPlaybackState(PlaybackStateCompat.STATE_BUFFERING, playerManager, radioManager);
                        } else if (playbackState == Player.STATE_IDLE) {
                            mediaSessionService.setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED, playerManager, radioManager);
                        } else if (playbackState == Player.STATE_ENDED && rs.getStationType() == 1) {
                            onPauseProcess(true);
                        }

                        // Each distinct state change restarts the one-minute statistics timer for
                        // this station.
                        startRadioStatTimer(rs.getRid());
                    }

                    @Override
                    public void onPlayerError(@NonNull PlaybackException error) {
                        Log.e("K", "ExoPlaybackException!!! " + error.getMessage());

                        StreamServer server = radioManager.getActualServer();

                        // Connection failures are logged separately when the nested cause mentions
                        // certificate validation, and as general connect errors otherwise.
                        if (error.getMessage().contains("Unable to connect") && server != null) {
                            String cause = error.getCause().getCause().getMessage();

                            if (cause != null && (cause.contains("Could not validate certificate") || cause.contains("Chain validation failed"))) {
                                firebaseManager.logEvent("connect_err_cert",server.getRsu_url() + " \r\n\r\n" + error.getCause().getCause().getMessage());
                            } else {
                                firebaseManager.logEvent("connect_err",server.getRsu_url() + " \r\n\r\n" + error.getCause().getCause().getMessage());
                            }
                        }

                        // In car mode the next server is selected and the source reloaded. Id 0 is
                        // not clearPodcast, so the socket reopens only if the station or hash
                        // changed. Outside car mode, ERROR is published.
                        if (isCarUiMode(getApplicationContext())) {
                            radioManager.setNextServerAndReturn();
                            loadSource("0", null);
                        } else {
                            MyLog.addMessage("Hello STATE_ERROR 2");
                            mediaSessionService.setMediaPlaybackState(PlaybackStateCompat.STATE_ERROR, playerManager, radioManager);
                        }
                    }

                    @Override
                    public void onLoadingChanged(boolean isLoading) {

                    }
                });

                // Preparation is asynchronous, and playback starts from the READY callback rather
                // than here.
                mediaPlayer.prepareAsync();

                if (rs.getStationType() == 1) {
                    // A podcast resumes at its saved time only when the saved state belongs to the
                    // same episode id.
                    PodcastState ps = networkManager.getLastPodCastState();

                    if (ps != null && actualRadio.getActPodcast().getA_id().equals(ps.getPodcastId()))
                        mediaPlayer.seekTo(ps.getPodcastTime());
                } else {
                    Log.d("PodState", "Not a podcast - " + rs.getR_name() + " " + rs.getStationType());
                }

                // Logs the source type, podcast or stream, together with the station id.
                Bundle bundle = new Bundle();
                bundle.putString("type",rs.getStationType() == 1 ? "podcast" : "stream");
                bundle.putString("rid",rs.getRid());
                firebaseManager.logEvent("play_source",bundle);
            } catch (Exception e) {
                Log.e("k", "STATE_ " + "EEEE" + e.toString());

                initMediaPlayer();
            }
        }

        @Override
        public void onCommand(@NonNull String command, @Nullable Bundle extras, @Nullable ResultReceiver cb) {
            super.onCommand(command, extras, cb);

            // Closes the metadata socket, releases the player, removes the foreground notification
            // and stops the service.
            if (COMMAND_DISCONNECT.equalsIgnoreCase(command)) {
                socketIOService.disconnectSocket();

                mediaPlayer.release();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    stopForeground(true);
                }

                stopSelf();
            }

        }

        @Override
        public void onSeekTo(long pos) {
            super.onSeekTo(pos);
        }
    };

    /**
     * Handles the DESTROY_APP broadcast by disconnecting the player manager and clearing the
     * current station.
     */
    private BroadcastReceiver buttonReceiver = new NotificationBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            playerManager.disconnect();
            radioManager.setActualStation(null);
        }
    };

    // Pauses playback when audio output becomes noisy (e.g. headphones unplugged)
    private BroadcastReceiver mNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                //Disconnect audio stream when the device wants to play sound from the speaker device
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaSessionCallback.onPause();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
                // When the player is in an illegal state, it is destroyed, ERROR is published, and
                // the current station is reloaded through the internal placeholderID.
                destroyMediaPlayer();
                mediaSessionService.setMediaPlaybackState(PlaybackStateCompat.STATE_ERROR, playerManager, radioManager);
                mediaSessionCallback.onPlayFromMediaId("placeholderID", null);
            }
        }
    };

    /**
     * Republishes the last song details as session metadata when the now-playing button broadcast
     * arrives.
     */
    private BroadcastReceiver adbBtnPressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mediaSessionService.initMediaSessionMetadata(lastSongDetail, radioManager, playerManager, getApplicationContext());
        }
    };

    @Override
    public void onScreenStateChanged(int state) {
        // State 1 reopens the metadata socket for a stream station, type 0, using the last server
        // hash. Any other state closes the socket, except in car UI mode.
        if (state == 1) {
            RadioStation rs = radioManager.getActualStation();

            if (rs != null && rs.getStationType() == 0) {
                try {
                    socketIOService.initMediaDataSocketService(rs, actRsuHash, mediaSessionService, radioManager, playerManager, getApplicationContext());
                } catch (Exception e) {
                    MyLog.addMessage("initMediaDataSocketService",e);
                    networkManager.sendLogToAdmin(e);
                }
            }
        } else {
            if (!isCarUiMode(getApplicationContext())) {
                socketIOService.disconnectSocket();
            }
        }
    }

    /**
     * Native and projection car connections both count as car mode, and every other type clears
     * the flag.
     */
    private void onConnectionStateUpdated(int connectionState) {
        if (connectionState == CarConnection.CONNECTION_TYPE_NATIVE || connectionState == CarConnection.CONNECTION_TYPE_PROJECTION) {
            androidAuto = true;
        } else {
            androidAuto = false;
        }
    }

    /**
     * Converts seconds to milliseconds. A target at or past the end is pulled back by
     * SEEK_INTERVAL; for example, with a duration of 600000, 650 seconds gives 650000, which
     * becomes 570000.
     */
    @Override
    public void onPodcastSeek(int seconds) {
        long position = seconds * 1000;

        if (mediaPlayer.getContentDuration() <= position) {
            position = mediaPlayer.getContentDuration() - SEEK_INTERVAL;
        }

        mediaPlayer.seekTo(position);
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    /**
     * Republishes the last known session state through the session service.
     */
    @Override
    public void onSessionRefresh() {
        mediaSessionService.setMediaPlaybackState(lastMSessionState, playerManager, radioManager);
    }

}
