/*
 * Wraps one ExoPlayer so that it can play a single network audio stream with a start, pause and
 * stop interface. The constructor prepares the HTTP data source factory and the extractor
 * factories. setDataSource then turns a URI into an HLS or progressive media source, takes a Wi-Fi
 * lock and registers listeners. prepareAsync hands that source to the player without starting it,
 * and start sets play-when-ready. The isPlaying flag is shared between pause, stop and the
 * internal listener, and the Wi-Fi lock is released by stop or release. The expected order is
 * setDataSource, prepareAsync, start; stop, reset and release all release the player, which cannot
 * be used again afterwards.
 */
package hu.welvirel.onlineradioapplication.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiManager;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.FileDataSource;
import androidx.media3.datasource.cache.CacheDataSink;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.hls.DefaultHlsExtractorFactory;
import androidx.media3.exoplayer.hls.HlsExtractorFactory;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.source.BaseMediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.extractor.DefaultExtractorsFactory;
import androidx.media3.extractor.ExtractorsFactory;
import androidx.media3.extractor.mp3.Mp3Extractor;
import androidx.media3.extractor.ts.AdtsExtractor;

import java.io.File;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class ExoMediaPlayer {

    private CacheDataSourceFactory cacheDataSourceFactory;
    protected BaseMediaSource mediaSource;
    protected ExoPlayer player;
    /**
     * Position in milliseconds recorded by pause; -1 means the player was never paused, and start
     * uses any positive value as the signal to prepare again.
     */
    private long position = -1;
    private Context context;
    /**
     * Chosen in setDataSource from the URI text and used to pick between the HLS and progressive
     * source factories.
     */
    private boolean isHls;
    /**
     * Set to false by pause, stop and a player error, and set to the play-when-ready value when
     * the player reaches STATE_READY; the player itself is not queried.
     */
    private boolean isPlaying;
    private Uri streamUri;
    private DataSource.Factory dataSourceFactory;
    private ExtractorsFactory extractorsFactory;
    private HlsExtractorFactory hlsExtractorsFactory;
    WifiManager.WifiLock lock;

    @SuppressLint("WrongConstant")
    public ExoMediaPlayer(Context context) {
        // Cross-protocol redirects are allowed so that a stream URL redirecting from http to
        // https, or back, still loads; the timeouts are the library defaults.
        dataSourceFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent(Util.getUserAgent(context, "ie.welvirel.onlineradioapplication"))
                .setTransferListener(null)
                .setConnectTimeoutMs(DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS)
                .setReadTimeoutMs(DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS)
                .setAllowCrossProtocolRedirects(true);
        // Constant-bitrate seeking lets MP3 and ADTS streams that lack seek tables report
        // positions and be seeked by estimating from the bitrate.
        extractorsFactory = new DefaultExtractorsFactory();
        ((DefaultExtractorsFactory) extractorsFactory).setMp3ExtractorFlags(Mp3Extractor.FLAG_ENABLE_CONSTANT_BITRATE_SEEKING);
        ((DefaultExtractorsFactory) extractorsFactory).setConstantBitrateSeekingEnabled(true);
        ((DefaultExtractorsFactory) extractorsFactory).setAdtsExtractorFlags(AdtsExtractor.FLAG_ENABLE_CONSTANT_BITRATE_SEEKING);
        hlsExtractorsFactory = new DefaultHlsExtractorFactory();
        player = new ExoPlayer.Builder(context)
                .build();
    }

    public int start() {
        // After a pause, the player is prepared again before resuming so that a live stream
        // reconnects rather than resuming stale buffered data; before any pause, play-when-ready
        // alone starts playback once prepareAsync has run.
        if (position > 0) {
            player.prepare();
            player.setPlayWhenReady(true);
        } else {
            player.setPlayWhenReady(true);
        }
        // Returns a Player.STATE_* constant, typically STATE_BUFFERING right after a re-prepare,
        // rather than a success flag.
        return player.getPlaybackState();
    }

    public void pause() {
        position = player.getCurrentPosition();
        player.pause();
        isPlaying = false;
    }

    public void stop() {
        // Release follows stop, so this object cannot play again; a new ExoMediaPlayer is needed.
        player.stop();
        player.release();
        isPlaying = false;
        if (lock != null && lock.isHeld()) {
            lock.release();
        }
    }

    public void setDataSource(Context context, Uri uri, Player.Listener listener) {
        // A null URI leaves any earlier media source, lock and listeners unchanged.
        if (uri == null)
            return;
        this.context = context;
        this.streamUri = uri;
        if (streamUri.toString().indexOf(".m3u8") > -1) {
            isHls = true;
        } else {
            isHls = false;
        }
        if (!isHls) {
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(MediaItem.fromUri(streamUri));
        } else {
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory).setExtractorFactory(hlsExtractorsFactory)
                    .createMediaSource(MediaItem.fromUri(streamUri));
        }
        // The application context is used for the Wi-Fi service lookup; the high-performance lock
        // keeps Wi-Fi active while the screen is off so the stream keeps loading.
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            lock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "MyWifiLock");
            lock.acquire();
        }
        // The caller's listener is added before the internal one, and both stay attached for the
        // rest of the player's life.
        player.addListener(listener);
        player.addListener(new Player.Listener() {

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                // DO NOTHING
            }


            @Override
            public void onLoadingChanged(boolean isLoading) {
                // DO NOTHING
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                Player.Listener.super.onPlayerError(error);
                isPlaying = false;
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // STATE_READY with play-when-ready false means buffering finished while paused, so
                // isPlaying becomes false; STATE_ENDED triggers a re-prepare and restart, so a
                // stream that drops to its end is reloaded and played again.
                if (playbackState == Player.STATE_READY) {
                    // Ready while paused (it was paused while buffering) is not playing.
                    isPlaying = playWhenReady;
                } else if (playbackState == Player.STATE_ENDED) {
                    player.prepare();
                    player.setPlayWhenReady(true);
                }
            }

        });
    }

    public void setAudioAttributes(AudioAttributes attributes) {
        // Passing false means the player does not request or react to audio focus itself.
        player.setAudioAttributes(attributes, false);
    }

    public void reset() {
        // Releases only the player; the Wi-Fi lock stays as it is.
        player.release();
    }

    public void prepareAsync() {
        // mediaSource must already be set by setDataSource. Play-when-ready is cleared so loading
        // begins but sound waits for start.
        player.prepare(mediaSource);
        player.setPlayWhenReady(false);
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    /**
     * Time is in milliseconds, the same unit that getCurrentPosition returns.
     */
    public void seekTo(long time) {
        player.seekTo(time);
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public long getContentDuration() {
        return player.getContentDuration();
    }

    public void release() {
        player.release();
        // release() can run twice for one player (disconnect, then onDestroy), so only a held
        // lock is released.
        if (lock != null && lock.isHeld()) {
            lock.release();
        }
    }

    public void setVolume(float volume) {
        player.setVolume(volume);
    }

    protected void disableStreamUrlSSLCheck() {
        try {
            TrustManager[] byPassTrustManagers = new TrustManager[]{new X509TrustManager() {
                public X509Certificate[] getAcceptedIssuers() {
                    return null;
                }

                public void checkClientTrusted(X509Certificate[] certs, String authType) {
                    // DO NOTHING
                }

                public void checkServerTrusted(X509Certificate[] certs, String authType) {
                    // DO NOTHING
                }
            }};
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, byPassTrustManagers, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            HostnameVerifier allHostsValid = new HostnameVerifier() {
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            };
            HttpsURLConnection.setDefaultHostnameVerifier(allHostsValid);
        } catch (KeyManagementException | NoSuchAlgorithmException ex) { // SUPPRESS CHECKSTYLE
            ex.printStackTrace();
        }
    }

    /**
     * DataSource factory that sends reads through a disk cache in the app cache directory, pulling
     * misses from the outer dataSourceFactory over HTTP.
     */
    class CacheDataSourceFactory implements DataSource.Factory {

        private final long maxCacheSize;
        private final long maxFileSize;
        private final Context context;
        private SimpleCache simpleCache;

        CacheDataSourceFactory(Context context, long maxCacheSize, long maxFileSize) {
            this.context = context;
            this.maxCacheSize = maxCacheSize;
            this.maxFileSize = maxFileSize;
        }

        @Override
        public DataSource createDataSource() {
            // Once the cache grows past maxCacheSize bytes, the least recently used spans are
            // evicted.
            LeastRecentlyUsedCacheEvictor evictor = new LeastRecentlyUsedCacheEvictor(maxCacheSize);
            simpleCache = new SimpleCache(new File(context.getCacheDir(), "KAKAPISI.mp3"), evictor);
            // Cached data is read through FileDataSource, and new data is written through
            // CacheDataSink in files of at most maxFileSize bytes. The flags make a read wait
            // while the cache is locked by another reader and fall back to the network on cache
            // errors.
            return new CacheDataSource(simpleCache, dataSourceFactory.createDataSource(),
                    new FileDataSource(), new CacheDataSink(simpleCache, maxFileSize),
                    CacheDataSource.FLAG_BLOCK_ON_CACHE | CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR, null);
        }

        public void release() {
            // Any exception is swallowed, including the one raised when createDataSource has never
            // run and simpleCache is still null.
            try {
                this.simpleCache.release();
            } catch (Exception ex) {
                // DO NOTHING
            }
        }

    }
}
