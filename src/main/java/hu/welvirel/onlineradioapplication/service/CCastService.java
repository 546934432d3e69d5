/*
 * Connects a MediaRouteButton to the Cast framework and sends radio streams to the connected
 * receiver. One eagerly created instance holds the activity, the CastContext, the current
 * CastSession, a media3 CastPlayer and the last stream sent. initCastButton has to run first: it
 * builds the session listener and the player and registers both. Afterwards, session start or
 * resume stores the session and replays lastCastMediaData through loadStream, while end or failure
 * sets the location back to LOCAL. Each change in session availability logs an event and calls
 * PlayerManager connect.
 */
package hu.welvirel.onlineradioapplication.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.media3.cast.CastPlayer;
import androidx.media3.cast.SessionAvailabilityListener;
import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;

import hu.welvirel.onlineradioapplication.manager.FirebaseManager;
import hu.welvirel.onlineradioapplication.manager.FirebaseManager_;
import hu.welvirel.onlineradioapplication.manager.NetworkManager;
import hu.welvirel.onlineradioapplication.manager.NetworkManager_;
import hu.welvirel.onlineradioapplication.manager.PlayerManager_;
import hu.welvirel.onlineradioapplication.util.CastMediaData;
import hu.welvirel.onlineradioapplication.util.PlaybackLocation;
import hu.welvirel.onlineradioapplication.util.PlaybackState;

import org.json.JSONException;
import org.json.JSONObject;

public class CCastService {
    private Activity mainActivity = null;
    private MediaRouteButton castButton = null;
    private CastPlayer castPlayer = null;
    private CastContext castContext;
    private CastSession castSession;
    CastMediaData lastCastMediaData;

    private static final CCastService instance = new CCastService();
    SessionManagerListener<CastSession> sessionManagerListener;
    PlaybackState playbackState;
    PlaybackLocation playbackLocation;

    private NetworkManager networkManager;
    FirebaseManager firebaseManager;
    private CCastService() {
    }

    public static CCastService getInstance() {
        return instance;
    }

    public void initCastButton(Activity ac, MediaRouteButton castButton) {
        // With no button, the method returns and the state from any earlier call is kept.
        if(castButton == null) {
            return;
        }
        // A screen built again takes over: the previous player and listener stop calling back
        // (releasing that player would end the cast session).
        if (castPlayer != null) {
            castPlayer.setSessionAvailabilityListener(null);
            // castContext is non-null here, since it was set in the same earlier call that created
            // castPlayer.
            castContext.getSessionManager().removeSessionManagerListener(sessionManagerListener, CastSession.class);
        }
        this.mainActivity = ac;
        this.castButton = castButton;
        this.networkManager = NetworkManager_.getInstance_(ac);
        this.firebaseManager =  FirebaseManager_.getInstance_(mainActivity);

        CastButtonFactory.setUpMediaRouteButton(ac, castButton);
        // Keeps the button visible even when no device is found, so the click handler can show its
        // hint.
        castButton.setAlwaysVisible(true);

        castContext = CastContext.getSharedInstance(mainActivity);
        // Picks up a session that is already connected, so the location starts as REMOTE.
        castSession = castContext.getSessionManager()
                .getCurrentCastSession();
        // The listener must exist before it is registered below.
        setupCastListener();
        playbackState = PlaybackState.IDLE;

        if (castSession != null && castSession.isConnected()) {
            updatePlaybackLocation(PlaybackLocation.REMOTE);
        } else {
            updatePlaybackLocation(PlaybackLocation.LOCAL);
        }

        // A new CastPlayer is created on every call.
        castPlayer = new CastPlayer(castContext);
        castContext.getSessionManager().addSessionManagerListener(
                sessionManagerListener, CastSession.class);
        castPlayer.setSessionAvailabilityListener(new SessionAvailabilityListener() {
            @Override
            public void onCastSessionAvailable() {
                firebaseManager.logEvent("ccast","connect");
                castContext.getSessionManager().addSessionManagerListener(
                        sessionManagerListener, CastSession.class);
                // Both availability transitions call PlayerManager connect after updating the
                // listener registration.
                PlayerManager_.getInstance_(mainActivity).connect();
            }

            @Override
            public void onCastSessionUnavailable() {
                Log.e("K","Disconnect");
                castContext.getSessionManager().removeSessionManagerListener(
                        sessionManagerListener, CastSession.class);
                firebaseManager.logEvent("ccast","disconnect");
                PlayerManager_.getInstance_(mainActivity).connect();
            }
        });

        castButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the localized "chromecast-title" hint when no session is available; the
                // click is logged in every case.
                if (null == castPlayer || !castPlayer.isCastSessionAvailable()) {
                    Toast.makeText(ac, networkManager.getLocalized("chromecast-title"), Toast.LENGTH_LONG).show();
                }
                firebaseManager.logEvent("ccast","click");
            }
        });

    }

    /**
     * Stores the media first, so that onApplicationConnected can replay it on the next session
     * even when none exists now. With a session, it loads the stream with autoplay and broadcasts
     * "radio.metadata.action".
     */
    public void loadStream(CastMediaData castMediaData) {
        lastCastMediaData = castMediaData;
        if (null != castSession) {
            RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
            remoteMediaClient.load(new MediaLoadRequestData.Builder()
                    .setMediaInfo(buildMediaItem(castMediaData.getUrl(), castMediaData.getTitle(), castMediaData.getSubtitle(), castMediaData.getImgPath()))
                    .setAutoplay(true)
                    .build());
            Intent intent = new Intent();
            intent.setAction("radio.metadata.action");
            mainActivity.sendBroadcast(intent);
        }
    }

    /**
     * Acts only while a session is available: it releases the player and unregisters the session
     * listener.
     */
    public void disconnect() {
        if (null != castPlayer &&  castPlayer.isCastSessionAvailable()) {
            castPlayer.release();
            castContext.getSessionManager().removeSessionManagerListener(
                    sessionManagerListener, CastSession.class);
        }

    }

    /**
     * True only when a player exists and reports an available cast session.
     */
    public Boolean ccastServiceIsActive() {
        if (null == castPlayer || !castPlayer.isCastSessionAvailable()) {
            return false;
        }
        return true;
    }


    /**
     * Maps started and resumed sessions to onApplicationConnected, and ended or failed ones to
     * onApplicationDisconnected. The starting, ending, resuming and suspended callbacks do
     * nothing.
     */
    public void setupCastListener() {
        sessionManagerListener = new SessionManagerListener<CastSession>() {

            @Override
            public void onSessionEnded(CastSession session, int error) {
                onApplicationDisconnected();
            }

            @Override
            public void onSessionResumed(CastSession session, boolean wasSuspended) {
                onApplicationConnected(session);
            }

            @Override
            public void onSessionResumeFailed(CastSession session, int error) {
                onApplicationDisconnected();
            }

            @Override
            public void onSessionStarted(CastSession session, String sessionId) {
                onApplicationConnected(session);
            }

            @Override
            public void onSessionStartFailed(CastSession session, int error) {
                onApplicationDisconnected();
            }

            @Override
            public void onSessionStarting(CastSession session) {
            }

            @Override
            public void onSessionEnding(CastSession session) {
            }

            @Override
            public void onSessionResuming(CastSession session, String sessionId) {
            }

            @Override
            public void onSessionSuspended(CastSession session, int reason) {
            }

        };
    }

    /**
     * Resets location and state, but keeps castSession and lastCastMediaData.
     */
    private void onApplicationDisconnected() {
        updatePlaybackLocation(PlaybackLocation.LOCAL);
        playbackState = PlaybackState.IDLE;
    }

    /**
     * Adopts the new session and replays the last stream, if any, through loadStream.
     */
    private void onApplicationConnected(CastSession castSession) {
        this.castSession = castSession;
        if (null != lastCastMediaData) {
            loadStream(lastCastMediaData);
        }

    }

    /**
     * Only records the location.
     */
    private void updatePlaybackLocation(PlaybackLocation location) {
        playbackLocation = location;
    }

    /**
     * Builds live audio/mpeg MediaInfo for the stream. The description is stored as the album
     * artist, and imgUrl must not be null because Uri.parse needs a string.
     */
    protected MediaInfo buildMediaItem(String mediaUrl, String title, String description, String imgUrl) {
        JSONObject customData = new JSONObject();
        // customData carries a mediaItem holding the uri and a fixed mediaId; a JSONException only
        // prints its trace and leaves customData partly filled.
        try {
            JSONObject mediaItem = new JSONObject();
            mediaItem.put("uri", mediaUrl);
            mediaItem.put("mediaId", 2);
            customData.put("mediaItem", mediaItem);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MediaMetadata musicMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
        musicMetadata.putString(MediaMetadata.KEY_TITLE, title);
        musicMetadata.putString(MediaMetadata.KEY_ALBUM_ARTIST, description);
        musicMetadata.addImage(new WebImage(Uri.parse(imgUrl)));

        // STREAM_TYPE_LIVE marks the radio stream as having no fixed duration.
        return new MediaInfo.Builder(mediaUrl)
                .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                .setContentType("audio/mpeg")
                .setCustomData(customData)
                .setMetadata(musicMetadata)
                .build();
    }

}
