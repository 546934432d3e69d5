/*
 * Keeps one Socket.IO connection for the selected radio station and turns its song-change events
 * into player state. initMediaDataSocketService first shuts down any earlier socket. It then
 * builds connection options from the station, an optional last-updated suffix and the cached port,
 * registers its listeners and connects. For a null station, or a station id below 1, it clears the
 * last song and broadcasts an empty metadata intent instead. Each song event is broadcast raw,
 * pushed into the media session and, if it is new, added to the front of the playlist.
 */
package hu.welvirel.onlineradioapplication.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;

import hu.welvirel.onlineradioapplication.manager.NetworkManager;
import hu.welvirel.onlineradioapplication.manager.PlayerManager;
import hu.welvirel.onlineradioapplication.manager.RadioManager;
import hu.welvirel.onlineradioapplication.model.AppConfig;
import hu.welvirel.onlineradioapplication.model.NowPlayingSongDetails;
import hu.welvirel.onlineradioapplication.model.RadioStation;
import hu.welvirel.onlineradioapplication.model.SongDetails;
import hu.welvirel.onlineradioapplication.util.JSONParser;

import io.socket.client.IO;
import io.socket.client.Manager;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.Transport;

import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class SocketIOService {

    private Socket socket;
    /**
     * Owns the network manager, last song, playlist and media session that this class reads and
     * updates, and sends its broadcasts.
     */
    private BackgroundAudioService audioService;

    public SocketIOService(BackgroundAudioService audioService) {
        this.audioService = audioService;
    }

    public void initMediaDataSocketService(final RadioStation actualRadio,
                                           final String lastUpdated,
                                           final MyMediaSessionService mediaSessionService,
                                           final RadioManager radioManager,
                                           final PlayerManager playerManager,
                                           final Context appContext) {
        try {
            // A null station, or an id that parses to 0 or less, takes the teardown branch below
            // instead of connecting.
            if (actualRadio != null && Integer.parseInt(actualRadio.getSt_id()) >= 1) {
                // Room id used both in the query and in the event name. For example, url name
                // "abc" with lastUpdated "5" gives "abc/5", and an empty lastUpdated leaves just
                // "abc".
                final String actualRadioSid = actualRadio.getR_urlname() + (lastUpdated.equals("") ? "" : "/" + lastUpdated);
                AppConfig appConfig = this.audioService.networkManager.getAppConfigFromCache();
                int socketPort = 9000;
                if (appConfig != null) {
                    socketPort = appConfig.getSocketPort();
                }
                // Removes any trailing ":digits" from the host property or its default before
                // adding the chosen port, so a host ending in :8080 with port 9000 ends up with
                // :9000.
                final String socketUrl = System.getProperty("radio.server", "https://socket-host.example").replaceFirst(":\\d+$", "") + ":" + socketPort;
                IO.Options options = new IO.Options();
                // Each call gets a fresh manager, so listeners are not shared with the previous
                // socket. Reconnection is off, so a dropped connection stays down until this
                // method runs again.
                options.forceNew = true;
                options.reconnection = false;
                options.query = "radio=" + actualRadioSid + "&last-update=0";
                options.transports = new String[]{"websocket", "polling"};
                options.port = socketPort;
                options.path = "/socket.io";
                options.upgrade = true;
                options.secure = true;
                options.rememberUpgrade = false;
                // Closes the previous station's socket and removes its manager listeners before
                // the field is overwritten, so its song events stop arriving.
                if (socket != null) {
                    socket.close();
                    socket.io().off();
                    socket.disconnect();
                }
                this.socket = IO.socket(socketUrl, options);
                socket.close();
                socket.io().off();
                // Each transport the manager creates gets a station-specific Referer header and a
                // fixed cookie added to its request headers.
                socket.io().on(Manager.EVENT_TRANSPORT, new Emitter.Listener() {
                    @Override
                    public void call(final Object... args) {
                        Transport transport = (Transport) args[0];
                        transport.on(Transport.EVENT_REQUEST_HEADERS, new Emitter.Listener() {
                            @Override
                            public void call(final Object... args) {
                                // modify request headers
                                @SuppressWarnings("unchecked")
                                Map<String, List<String>> headers = (Map<String, List<String>>) args[0];
                                headers.put("Referer", Arrays.asList(NetworkManager.REFERER + "/" + actualRadio.getR_urlname()));
                                headers.put("Cookie", Arrays.asList("c=1"));
                            }
                        });
                    }
                });
                socket.on("error", new Emitter.Listener() {
                    @Override
                    public void call(Object... objects) {
                        Log.e("EVENT_ERROR", objects[0].toString());
                    }
                });
                socket.on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
                    @Override
                    public void call(Object... objects) {
                        Log.e("EVENT_CONNECT_ERROR", objects[0].toString());
                    }
                });
                // The event name includes the station room id, so only the selected station's song
                // changes reach this listener.
                socket.on("new-song-" + actualRadioSid, new Emitter.Listener() {
                    @Override
                    public void call(final Object... args) {
                        try {
                            // Observe Json
                            String nowPlayingJson = (String) args[0];
                            // The raw JSON is broadcast before parsing, so receivers get it even
                            // if parsing below fails.
                            Intent intent = new Intent();
                            intent.setAction("radio.metadata.action");
                            intent.putExtra("now_playing", nowPlayingJson);
                            audioService.sendBroadcast(intent);
                            JSONParser mapper = new JSONParser();
                            // JSONParser returns null on malformed input. The exception this
                            // causes on the next line is caught at the end of the listener and
                            // only logged.
                            NowPlayingSongDetails mySongDetails = mapper.readValue(nowPlayingJson, NowPlayingSongDetails.class);
                            SongDetails song = mySongDetails.getNow_playing();
                            mediaSessionService.initMediaSessionMetadata(mySongDetails.getNow_playing(), radioManager, playerManager, appContext);
                            // Combines time, artist and track. The queue head's title is compared
                            // with it to decide whether this song is already shown.
                            String title = song.getTime() + " - " + song.getArtist() + " - " + song.getTrack();
                            audioService.setLastSongDetail(song);
                            List<MediaSessionCompat.QueueItem> playlist = audioService.getPlaylist();
                            String imageUrl = song.getImageUrl();
                            // With an empty playlist nothing is added.
                            if (playlist.size() > 0) {
                                if (!playlist.get(0).getDescription().getTitle().equals(title)) {
                                    MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                                            .setMediaId("1")
                                            .setTitle(title)
                                            .setIconUri(Uri.parse(imageUrl))
                                            .build();
                                    // The queue id is one more than the current size, so three
                                    // items give id 4.
                                    final int queueSize = playlist.size() + 1;
                                    playlist.add(0, new MediaSessionCompat.QueueItem(description, queueSize));
                                    audioService.getMediaSessionService().mMediaSessionCompat.setQueue(playlist);
                                    audioService.setPlaylist(playlist);
                                }

                            }
                        } catch (Exception e) {
                            Log.e("K", "EMIT ERROR ", e);
                        }
                    }
                });
                socket.connect();
            } else {
                // Teardown branch: clears the stored song and closes any socket. It then sends a
                // metadata broadcast with no now_playing extra.
                this.audioService.setLastSongDetail(null);
                if (this.socket != null) {
                    this.socket.close();
                    this.socket.io().off();
                    this.socket.disconnect();
                }
                Intent intent = new Intent();
                intent.setAction("radio.metadata.action");
                audioService.sendBroadcast(intent);
            }
        } catch (URISyntaxException e) {
            // Only logged; by this point any previous socket has already been closed.
            Log.e("L", "SOCKET ERR " + e.toString());
        }
    }

    /**
     * Only disconnects. The listeners stay registered and the field keeps the socket.
     */
    public void disconnectSocket() {
        if (this.socket != null) {
            this.socket.disconnect();
        }
    }
}
