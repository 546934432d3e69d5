/*
 * Wraps a MediaSessionCompat for BackgroundAudioService and keeps its playback state, metadata and
 * media-style notification in step with the player. initMediaSession must run first, because the
 * other methods use the session, firebaseManager and radioManager that it sets. Playback changes
 * go through setMediaPlaybackState, which publishes the allowed actions and records the state in
 * the service. initMediaSessionMetadata loads artwork with Glide and passes it to
 * setMediaSessionMetaData, which sets the metadata and rebuilds the notification as playing or
 * paused. Stations of type 1 get extra rewind and fast forward controls, both in the notification
 * and in the session actions.
 */
package hu.welvirel.onlineradioapplication.service;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.media.app.NotificationCompat.MediaStyle;
import androidx.media.session.MediaButtonReceiver;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.activity.MainActivity;
import hu.welvirel.onlineradioapplication.activity.MainActivity_;
import hu.welvirel.onlineradioapplication.activity.fragment.player.NowPlayingFragment;
import hu.welvirel.onlineradioapplication.manager.FirebaseManager;
import hu.welvirel.onlineradioapplication.manager.FirebaseManager_;
import hu.welvirel.onlineradioapplication.manager.PlayerManager;
import hu.welvirel.onlineradioapplication.manager.RadioManager;
import hu.welvirel.onlineradioapplication.model.RadioStation;
import hu.welvirel.onlineradioapplication.model.SongDetails;

import java.util.Objects;

public class MyMediaSessionService  {

    /**
     * Set in initMediaSession and used only for event logging, so any logging call made before
     * initialization has no manager to use.
     */
    FirebaseManager firebaseManager;

    /**
     * Created in initMediaSession; every other method uses it without a null check, so
     * initialization must come first.
     */
    public MediaSessionCompat mMediaSessionCompat;

    /**
     * One id serves the foreground notification, the posted notification and the extra sent to the
     * close receiver, so each new notification replaces the previous one.
     */
    public static int MSESSION_NOTI_ID = 1;

    /**
     * Used as both the action id and the display name of the favorite custom action.
     */
    private static final String CUSTOM_ACTION_FAVORITE = "custom.action.favorite";
    private static final String CUSTOM_ACTION_SERVER = "custom.action.server";
    /**
     * Owning service: it receives the session token and the last state, and it is the component
     * that goes to the foreground.
     */
    private BackgroundAudioService audioService;
    private RadioManager radioManager;


    /**
     * Stores only the service; the session does not exist until initMediaSession is called.
     */
    public MyMediaSessionService(BackgroundAudioService audioService){
            this.audioService = audioService;

    }

    /**
     * A null activity skips the session activity, so tapping the media UI then opens nothing; the
     * callback given here receives every transport command.
     */
    public MediaSessionCompat initMediaSession(Context context, Activity activity, MediaSessionCompat.Callback callback, RadioManager radioManager){
        this.radioManager = radioManager;

        firebaseManager = FirebaseManager_.getInstance_(activity);

        // Passing the MediaButtonReceiver component lets hardware media buttons be routed to this
        // session.
        ComponentName mediaButtonReceiver = new ComponentName(context, MediaButtonReceiver.class);
        mMediaSessionCompat = new MediaSessionCompat(context, "Tag",
                mediaButtonReceiver, null);

        mMediaSessionCompat.setCallback(callback);

        if (activity != null) {
            // Tapping the session UI opens MainActivity_ with request code 0.
            Intent intent = new Intent(activity, MainActivity_.class);
            PendingIntent pi =
                    PendingIntent.getActivity(activity, 0, intent,  PendingIntent.FLAG_IMMUTABLE  );
            mMediaSessionCompat.setSessionActivity(pi);
        }

        mMediaSessionCompat.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS
                | MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS);

        // An explicit class keeps the media button broadcast aimed at the app's own
        // MediaButtonReceiver.
        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setClass(context, MediaButtonReceiver.class);
        PendingIntent pendingMediaButtonIntent = PendingIntent.getBroadcast( context, 0, mediaButtonIntent, PendingIntent.FLAG_IMMUTABLE);
        mMediaSessionCompat.setMediaButtonReceiver(pendingMediaButtonIntent);

        // Shares the session token with the audio service.
        audioService.setSessionToken(mMediaSessionCompat.getSessionToken());

        return mMediaSessionCompat;
    }

    /**
     * Action order is Previous, optional Rewind, Pause or Play, optional Forward, Next, then
     * Delete when not in car mode. The compact view shows indices 0, 1 and 2, so a playing type 1
     * station shows Previous, Rewind and Pause, while other stations show Previous, Pause and
     * Next. Returns null when MediaStyleHelper gives no builder.
     */
    public NotificationCompat.Builder setNotificationButtons(Boolean playbackStatus, Context context){
        NotificationCompat.Builder notificationBuilder =
                MediaStyleHelper.from( audioService, mMediaSessionCompat);

        if (notificationBuilder == null) {
            return null;
        }
        // Must match the channel id built in createNotification, package name plus "Playback".
        notificationBuilder.setChannelId(context.getPackageName() + "Playback");
        notificationBuilder.addAction(new NotificationCompat.Action(
                R.drawable.ic_skip_previous_black_32dp, "Previous",
                MediaButtonReceiver.buildMediaButtonPendingIntent(
                        audioService,
                       PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)));

        if(playbackStatus) {
            // With no current station the type defaults to 0, so no rewind or forward buttons are
            // added.
            int stationType = radioManager.getActualStation() != null ? radioManager.getActualStation().getStationType() : 0;

            if(stationType == 1) notificationBuilder.addAction(new NotificationCompat.Action(R.drawable.ic_fast_rewind_black_32dp, "Rewind",
                    MediaButtonReceiver.buildMediaButtonPendingIntent(
                            audioService,
                            PlaybackStateCompat.ACTION_REWIND)));
            // Both the Pause and Play buttons send ACTION_PLAY_PAUSE, so the session callback
            // decides which way to toggle.
            notificationBuilder.addAction(
                    new NotificationCompat.Action(
                            R.drawable.ic_pause_black_32dp, "Pause",
                            MediaButtonReceiver.buildMediaButtonPendingIntent(
                                   audioService,
                                    PlaybackStateCompat.ACTION_PLAY_PAUSE)));

            // The playing notification is ongoing and cannot be swiped away; the paused one can.
            notificationBuilder.setOngoing(true);

            if(stationType == 1) notificationBuilder.addAction(new NotificationCompat.Action(R.drawable.ic_fast_forward_black_32dp, "Forward",
                    MediaButtonReceiver.buildMediaButtonPendingIntent(
                            audioService,
                            PlaybackStateCompat.ACTION_FAST_FORWARD)));

        }
        else{
            notificationBuilder.addAction(
                    new NotificationCompat.Action(
                            R.drawable.ic_play_arrow_black_32dp, "Play",
                            MediaButtonReceiver.buildMediaButtonPendingIntent(
                                    audioService,
                                    PlaybackStateCompat.ACTION_PLAY_PAUSE)));

            notificationBuilder.setOngoing(false);
        }

        notificationBuilder.addAction(new NotificationCompat.Action(
                R.drawable.ic_skip_next_black_32dp, "Next",
                MediaButtonReceiver.buildMediaButtonPendingIntent(
                        audioService,
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT)));

        // In car UI mode the close button is left out; otherwise it broadcasts to
        // NotificationBroadcastReceiver with the notification id.
        if (!audioService.isCarUiMode(context)) {
            Intent intent = new Intent(context, NotificationBroadcastReceiver.class);
            intent.putExtra("notificationId", MSESSION_NOTI_ID);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

            notificationBuilder.addAction(
                    new NotificationCompat.Action(
                            R.drawable.ic_close_black_32dp, "Delete",
                             pendingIntent));
        }
        notificationBuilder.setStyle(
                new MediaStyle()
                        .setShowActionsInCompactView(0, 1, 2)
                        .setMediaSession( mMediaSessionCompat.getSessionToken()));
        notificationBuilder.setSmallIcon(R.drawable.ic_radio_white_32dp);

    return notificationBuilder;
    }

    /**
     * Nothing is posted while the cast service is active. On API 26 and later the channel is
     * created first and the service is started in the foreground; older versions only post the
     * notification.
     */
    public void showPlayingNotification(Context context) {

        if (CCastService.getInstance().ccastServiceIsActive()) {
            return;
        }

        // Creating a channel whose id already exists is allowed, so this can run on every call.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            createNotification(context);

        firebaseManager.logEvent("BGAUDIO_startForeground", "showPlayingNotification");

        NotificationCompat.Builder builder = setNotificationButtons(true, context);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            audioService.startForeground(MSESSION_NOTI_ID, builder.build());
        else{
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(audioService);
            notificationManager.notify( MSESSION_NOTI_ID, builder.build());
        }
    }

    /**
     * Builds the paused layout, without checking the cast service and without creating the
     * channel. Swiping the notification away fires the same close broadcast as the Delete button.
     */
    public void showPausedNotification(Context context) {
        NotificationCompat.Builder builder = setNotificationButtons(false, context);
        Intent intent = new Intent(context, NotificationBroadcastReceiver.class);
        intent.putExtra("notificationId", MSESSION_NOTI_ID);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        builder.setDeleteIntent(pendingIntent);

        firebaseManager.logEvent("BGAUDIO_startForeground", "showPausedNotification");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            audioService.startForeground(MSESSION_NOTI_ID, builder.build());
        else{
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(audioService);
            notificationManager.notify( MSESSION_NOTI_ID, builder.build());
        }
    }

    /**
     * Low importance and a null sound keep frequent metadata updates silent, and public lockscreen
     * visibility shows the controls on the lock screen. It needs API 26, which
     * showPlayingNotification checks before calling it.
     */
    public void createNotification(Context context){
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel(context.getPackageName() + "Playback", "Playback", NotificationManager.IMPORTANCE_LOW);
        channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        channel.setSound(null, null);
        manager.createNotificationChannel(channel);
    }


    /**
     * Does nothing when there is no current station. The title is the station name, prefixed for
     * type 1, so a type 1 station "X" gives "Podcast - X". Without song details, the station's
     * 250x250 artwork and its slogan are used.
     */
    public void initMediaSessionMetadata(SongDetails songDetails, RadioManager radioManager, PlayerManager playerManager, Context appContext) {
        RadioStation actualStation = radioManager.getActualStation();
        String finalTitle;
        if(actualStation != null) {
            finalTitle = (actualStation.getStationType() == 1 ? "Podcast - " : "") + actualStation.getR_name();
            firebaseManager.logEvent("initMediaSessionMetadata", finalTitle);
            Uri albumArtUri;
            String finalSubTitle;
            if (songDetails == null) {
                albumArtUri = Uri.parse(actualStation.getSettings().getPlay_250_250());
                finalSubTitle = String.format("%s", actualStation.getR_slogen());
            } else {
                NowPlayingFragment nowPlayingFragment = null;
                if (playerManager.getActivity() instanceof MainActivity)
                    nowPlayingFragment = ((MainActivity) playerManager.getActivity()).getNowPlayingFragment();
                // The station artwork replaces the song image when the now playing fragment has an
                // ad selected or when the image URL is empty.
                albumArtUri = (nowPlayingFragment != null && nowPlayingFragment.getIsAdSelected()) || songDetails.getImageUrl().equals("")
                        ? Uri.parse(actualStation.getSettings().getPlay_250_250()) : Uri.parse(songDetails.getImageUrl());
                // With artist "A" and track "B" the subtitle is "A - B"; a null or empty track
                // leaves just "A".
                finalSubTitle = songDetails.getTrack() == null || Objects.equals(songDetails.getTrack(), "") ? songDetails.getArtist() : String.format("%s - %s", songDetails.getArtist(), songDetails.getTrack());

            }
            // The disk cache is skipped for the artwork. Both callbacks set the metadata, so the
            // text still updates with no bitmap when loading fails. Returning false leaves Glide's
            // normal result handling in place.
            Glide.with(appContext)
                    .asBitmap()
                    .load(albumArtUri)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            setMediaSessionMetaData(
                                    finalTitle,
                                    finalSubTitle,
                                    null
                                    ,appContext);
                            return false;
                        }
                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            setMediaSessionMetaData(
                                    finalTitle,
                                    finalSubTitle,
                                    resource
                                    ,appContext);
                            return false;
                        }
                    }).submit();
        }
    }

    /**
     * Every state carries the favorite custom action and a fixed action set. Stations of type 1
     * add rewind and fast forward, and the play or pause action follows the state. The state is
     * also recorded in the audio service.
     */
    public void setMediaPlaybackState(int state, PlayerManager playerManager, RadioManager radioManager) {
        // Skip repeated error states
        if(state == PlaybackStateCompat.STATE_ERROR) {
            if (playerManager.getCurrentState() != null && state == playerManager.getCurrentState().getState())
                return;
        }
        PlaybackStateCompat.Builder playbackstateBuilder = new PlaybackStateCompat.Builder();

        // A liked station shows sziv_full and any other station shows sziv.
        int icon_id = radioManager.isLikedStation() ? R.drawable.sziv_full : R.drawable.sziv;

        playbackstateBuilder.addCustomAction(
                new PlaybackStateCompat.CustomAction.Builder(CUSTOM_ACTION_FAVORITE,
                        CUSTOM_ACTION_FAVORITE, icon_id)
                        .build());

        // Rewind and fast forward are offered only for stations of type 1, as in the notification.
        Long actions = PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM
                | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH
                | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
                | PlaybackStateCompat.ACTION_PLAY_PAUSE
                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                | PlaybackStateCompat.ACTION_SKIP_TO_NEXT;

        RadioStation actualStation = radioManager.getActualStation();
        if(actualStation != null) {
            if (actualStation.getStationType() == 1)
                actions |= PlaybackStateCompat.ACTION_REWIND
                        | PlaybackStateCompat.ACTION_FAST_FORWARD;
        }
        // STATE_PLAYING adds ACTION_PAUSE; any other state, paused or error included, adds
        // ACTION_PLAY.
        actions |= state == PlaybackStateCompat.STATE_PLAYING
                ? PlaybackStateCompat.ACTION_PAUSE
                : PlaybackStateCompat.ACTION_PLAY;

        playbackstateBuilder.setActions(actions);

        // Every state is reported with an unknown position and a speed of 0.
        playbackstateBuilder.setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN,
                0);

        mMediaSessionCompat.setPlaybackState(playbackstateBuilder.build());
        audioService.setLastMSessionState(state);

    }

    /**
     * With a null bitmap no artwork keys are written. Title and subtitle fill both the display
     * keys and the standard title and artist keys, and the item is marked as track 1 of 1.
     */
    public void setMediaSessionMetaData(String title, String subtitle, Bitmap bitmap, Context context){
        firebaseManager.logEvent("setMediaSessionMetaData", title);
        final MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
        if(bitmap != null) {

            metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, bitmap);
            metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, bitmap);
        }

        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, title);
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, subtitle);

        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, title);
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, subtitle);

        metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, 1L);
        metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, 1L);

        mMediaSessionCompat.setMetadata(metadataBuilder.build());
        // Rebuilds the notification so new metadata shows in it; while paused or stopped it stays
        // the paused one.
        PlaybackStateCompat state = mMediaSessionCompat.getController().getPlaybackState();
        // A missing playback state falls through to the playing notification.
        if (state != null && (state.getState() == PlaybackStateCompat.STATE_PAUSED || state.getState() == PlaybackStateCompat.STATE_STOPPED))
            showPausedNotification(context);
        else
            showPlayingNotification(context);
    }
}
