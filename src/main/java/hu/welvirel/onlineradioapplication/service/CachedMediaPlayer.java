/*
 * Plays a remote stream through a loopback HTTP proxy that also copies the stream's body to a
 * file. Each constructor starts a Proxy on its own thread. setDataSource then points the player at
 * a loopback URL on the proxy's port, with the original URL as its path. The proxy's selector loop
 * reads the player's GET, opens the real URL with the player's headers, sends back rebuilt
 * response headers, and relays the body while writing it to cacheDir/fileName plus .mp3 or .aac.
 * setCacheDir has to be called before the player connects, because the cache path is built from it
 * when a request is served.
 */
package hu.welvirel.onlineradioapplication.service;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.media3.common.Player;

import hu.welvirel.onlineradioapplication.activity.fragment.player.NowPlayingFragment;
import hu.welvirel.onlineradioapplication.manager.PlayerManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

public class CachedMediaPlayer extends ExoMediaPlayer {
    private static final String TAG = "CachedMediaPlayer";

    /**
     * Base name of the cache file; process appends .mp3 or .aac and places it under the proxy's
     * cacheDir.
     */
    private String fileName;
    private Proxy proxy;
    private Thread proxyThread;
    /**
     * Consulted after each relayed stream: while it reports recording, process returns false and
     * run calls the fragment's handleRecordError.
     */
    private PlayerManager myPlayerManager;
    private NowPlayingFragment myNowPlayingFragment;

    public CachedMediaPlayer(Context context, String myfileName) {
        super(context);
        fileName = myfileName;
        proxy = new Proxy();
        // The proxy thread starts at construction, so its selector is already waiting when the
        // player later connects.
        proxyThread = new Thread(proxy);
        proxyThread.start();
    }


    public CachedMediaPlayer(Context context, String myfileName, NowPlayingFragment myNowPlayingFragment) {
        super(context);
        this.myNowPlayingFragment = myNowPlayingFragment;
        fileName = myfileName;
        proxy = new Proxy();
        proxyThread = new Thread(proxy);
        proxyThread.start();
    }

    public CachedMediaPlayer(Context context, String myfileName, PlayerManager myPlayerManager, NowPlayingFragment myNowPlayingFragment) {
        super(context);
        this.myPlayerManager = myPlayerManager;
        this.myNowPlayingFragment = myNowPlayingFragment;
        fileName = myfileName;
        proxy = new Proxy();
        proxyThread = new Thread(proxy);
        proxyThread.start();
    }

    /**
     * This is the only constructor that takes custom buffer and timeout values; it leaves
     * fileName, the manager and the fragment null.
     */
    public CachedMediaPlayer(Context context, int bufferSize, int connectTimeout, int readTimeout) {
        super(context);
        proxy = new Proxy(bufferSize, connectTimeout, readTimeout);
        proxyThread = new Thread(proxy);
        proxyThread.start();
    }

    /**
     * Stores the directory for the proxy and creates it along with any missing parents.
     */
    public void setCacheDir(String path) {
        proxy.setCacheDir(path);
        File mFile = new File(path);
        mFile.mkdirs();

    }

    public void setDataSource(Context context, final String path) throws IOException {
        // With path s, the player sends the request line GET /s to the proxy's port, and
        // GetRequest drops the first slash to get s back as the upstream URL.
        super.setDataSource(context, Uri.parse(String.format(Locale.US, "http://127.0.0.1:%d/%s", proxy.getPort(), path)), new Player.Listener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                Log.e("K","OLD "+path+" - " +  Uri.parse(String.format(Locale.US, "http://127.0.0.1:%d/%s", proxy.getPort(), path)));

                // Once the player reports ready, playback is switched on whatever playWhenReady it
                // reported.
                if (playbackState == Player.STATE_READY) {
                    Log.e("K", "STATE_READYSTATE_READYSTATE_READY: " + playWhenReady + ", playbackState: " + playbackState);
                    player.setPlayWhenReady(true);

                }
            }

        });
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * A single-threaded non-blocking server: one selector handles both accepts and reads, but
     * process relays a whole stream with blocking upstream reads before the loop selects again.
     */
    private class Proxy implements Runnable {
        private static final int DEFAULT_BUFFER_SIZE = 65536;
        private static final int DEFAULT_CONNECT_TIMEOUT = 10 * 1000;
        private static final int DEFAULT_READ_TIMEOUT = 10 * 1000;


        /**
         * Size of the shared direct buffer and byte array; each upstream read moves at most this
         * many bytes.
         */
        private int BUFFER_SIZE;
        private int CONNECT_TIMEOUT;
        private int READ_TIMEOUT;


        private String cacheDir;
        private Selector selector;
        private ServerSocketChannel serverChannel;
        private int port;

        /**
         * Both are reused across every connection, which relies on all proxy I/O running on the
         * proxy thread.
         */
        private ByteBuffer buffer;
        private byte[] bytes;


        public Proxy() {
            this(DEFAULT_BUFFER_SIZE, DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT);
        }

        public Proxy(int bufferSize, int connectTimeout, int readTimeout) {
            BUFFER_SIZE = bufferSize;
            CONNECT_TIMEOUT = connectTimeout;
            READ_TIMEOUT = readTimeout;
            buffer = ByteBuffer.allocateDirect(BUFFER_SIZE);
            // bytes matches the buffer's capacity, so one read into it always fits into buffer in
            // write.
            bytes = new byte[buffer.capacity()];

            try {
                selector = Selector.open();
                serverChannel = ServerSocketChannel.open();
                // Binding to port 0 lets the system choose a free port on the loopback address
                // only, and getPort reports that port.
                serverChannel.socket().bind(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), 0));
                port = serverChannel.socket().getLocalPort();
                serverChannel.configureBlocking(false);
                serverChannel.register(selector, SelectionKey.OP_ACCEPT);

            } catch (IOException e) {
                Log.e(TAG, "Proxy initialization failed.");
            }


        }

        public void setCacheDir(String path) {
            cacheDir = path;
        }

        public int getPort() {
            return port;
        }

        @Override
        public void run() {
            // Carries the result of the last processed request into the check made after each
            // pass.
            boolean processOk = true;
            while (!Thread.interrupted()) {
                try {
                    Log.e("K", "RUN PROGRAM " + selector);

                    // Blocks until a connection is pending or a player socket has data to read.
                    selector.select();
                    Set<SelectionKey> keys = selector.selectedKeys();
                    if (keys.isEmpty())
                        continue;

                    for (SelectionKey sk : keys) {
                        if (sk.isAcceptable())
                            accept(sk);
                        else if (sk.isReadable())
                            processOk = process(sk);
                    }
                    // Selected keys must be cleared by hand, or the same keys would be handled
                    // again after the next select.
                    keys.clear();
                } catch (IOException e) {
                    Log.e(TAG, "Proxy died.");
                    try {
                        selector.close();
                        serverChannel.close();
                    } catch (IOException ex) {
                        Log.e(TAG, "Proxy cleanup failed.");
                    }
                } catch(Exception e) { Log.e("K","ERR",e); break;}
                // handleRecordError follows a request whose upstream could not be opened, or a
                // stream that ended while recording.
                if(!processOk && myNowPlayingFragment != null) {myNowPlayingFragment.handleRecordError(); }
            }
            // Reached when the thread is interrupted or an unexpected exception broke the loop.
            try {
                selector.close();
                serverChannel.close();
            } catch (IOException ex) {
                Log.e(TAG, "Proxy cleanup failed.");
            }
        }

        /**
         * New player connections are registered for reads, so their request text arrives through
         * the process branch.
         */
        private void accept(SelectionKey selectionKey) throws IOException {
            SocketChannel socketChannel = serverChannel.accept();
            socketChannel.socket().setKeepAlive(true);
            if (socketChannel != null) {
                socketChannel.configureBlocking(false);
                socketChannel.register(selector, SelectionKey.OP_READ);
            }
        }

        /**
         * Reads until the non-blocking channel has nothing more ready (read returns 0) or reaches
         * end of stream (-1), and returns the text gathered so far.
         */
        private String buildStringFromRequest(SelectionKey selectionKey) throws IOException {
            StringBuilder stringBuilder = new StringBuilder();
            SocketChannel socketChannel = (SocketChannel) selectionKey.channel();
            socketChannel.socket().setKeepAlive(true);
            ((Buffer) buffer).clear();

            while (socketChannel.read(buffer) > 0) {
                Log.e("K","socketChannel.read");

                ((Buffer) buffer).flip();
                byte byteArray[] = new byte[buffer.limit()];
                buffer.get(byteArray);
                // Bytes are decoded with the platform default charset.
                stringBuilder.append(new String(byteArray));
                ((Buffer) buffer).clear();

            }
            Log.e("K","socketChannel.read END");
            return stringBuilder.toString();
        }

        private ByteArrayInputStream buildResponseHeadersStream(HttpURLConnection urlConnection) {
            // HttpURLConnection stores the status line, such as HTTP/1.1 200 OK, under a null
            // header name.
            String statusLine = urlConnection.getHeaderField(null);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(statusLine + "\r\n");

            // The body goes on as the connection reads it, unchunked, to the end of the stream; a
            // copied Transfer-Encoding would make the player read it as chunks.
            for (String headerName : urlConnection.getHeaderFields().keySet()) {
                if (headerName != null && !headerName.equalsIgnoreCase("Transfer-Encoding"))
                    stringBuilder.append(headerName + ": " + urlConnection.getHeaderField(headerName) + "\r\n");
            }

            stringBuilder.append("\r\n");

            return new ByteArrayInputStream(stringBuilder.toString().getBytes());
        }

        /**
         * Returns the value of the first header whose name contains Content-Type (matched
         * case-sensitively), or an empty string; process only checks it for aac.
         */
        private String getStreamType(HttpURLConnection urlConnection) {
            for (String headerName : urlConnection.getHeaderFields().keySet()) {
                if (headerName != null) {
                    if (headerName.contains("Content-Type"))
                        return (urlConnection.getHeaderField(headerName));
                }
            }
            return "";
        }

        /**
         * Serves one player request end to end on the selector thread, blocking until the upstream
         * body ends or a write fails, then closes the player channel. Returns false when opening
         * upstream fails, or when a full relay ends while recording; otherwise it returns true.
         */
        private boolean process(SelectionKey selectionKey) throws IOException {
            GetRequest getRequest = new GetRequest(buildStringFromRequest(selectionKey));
            HttpURLConnection urlConnection = null;

            Log.e("J","process START!!");
            try {
                // openConnection only builds the connection, and the request goes out when its
                // headers are first read below. A null URL from an unparsable request line also
                // ends up in this catch.
                urlConnection = openConnectionCheckRedirects(getRequest.getUrl(), getRequest);
            } catch (Exception e) {
                Log.e("J","ERRRR "+e.toString());
                // The connection is null when opening it threw; the player's request is closed
                // unanswered, or its channel would stay readable at its end and spin the loop.
                if (urlConnection != null)
                    urlConnection.disconnect();
                selectionKey.channel().close();
                return false;
            }

            //determine type stream and set filename to save
            String streamType = getStreamType(urlConnection);
            // Any Content-Type containing aac, for example audio/aac, gives .aac; every other
            // type, including an empty one, gives .mp3.
            String extFile = ".mp3";
            if (streamType.contains("aac")) {
                extFile = ".aac";
            }

            // The file is created anew for each request, so a new connection overwrites an earlier
            // recording with the same name.
            FileOutputStream cacheStream = new FileOutputStream(cacheDir + "/" + fileName + extFile);


            //Create header stream, and write it to channel and cache
            InputStream headersStream = buildResponseHeadersStream(urlConnection);
            // The headers go only to the player: with secondWriter false the cache stream is
            // skipped, so the file holds only the audio body.
            write((SocketChannel) selectionKey.channel(), headersStream, cacheStream, false);
            //Create stream for stream and data and write t channel, and cache
            final InputStream inputStream = urlConnection.getInputStream();
            // Blocks here for the length of the stream, returning when upstream ends, a read times
            // out or a write fails.
            write((SocketChannel) selectionKey.channel(), inputStream, cacheStream, true);
            cacheStream.close();
            urlConnection.disconnect();
            selectionKey.channel().close();
            selectionKey.cancel();
            // Returns true when no manager is set or the manager is not recording.
            return myPlayerManager == null || !myPlayerManager.isRecording();
        }

        /**
         * Copies inputStream to the channel in chunks of up to BUFFER_SIZE bytes, and also to
         * cacheStream when secondWriter is set. It always closes inputStream but leaves
         * cacheStream for the caller to close.
         */
        private void write(SocketChannel socketChannel, InputStream inputStream, FileOutputStream cacheStream, boolean secondWriter) {

            try {
                socketChannel.socket().setKeepAlive(true);
            } catch (SocketException e) {
                Log.e("k", "Error: " + e.toString());
            }

            try {
                int read;
                // With the default 65536-byte array and a 100000-byte body, reads could return
                // 65536 and then 34464 bytes, and each chunk is fully sent before the next read.
                while (-1 != (read = inputStream.read(bytes))) {

                    //if second writer then no header, or write that and cache it too
                    if (secondWriter) {
                        if (cacheStream != null)
                            cacheStream.write(bytes, 0, read);
                    }


                    ((Buffer) buffer).clear();
                    buffer.put(bytes, 0, read);
                    ((Buffer) buffer).flip();
                    // A player that reads slower than the stream takes part of the chunk, or none
                    // while its socket is full: the rest is written once it takes more.
                    while (buffer.hasRemaining()) {
                        if (socketChannel.write(buffer) == 0)
                            Thread.sleep(10);
                    }

                }
            } catch (IOException | InterruptedException e) {
                // The failure is only logged; the caller still closes the file, the connection and
                // the channel.
                Log.e(TAG, "Write to channel/cache failed. " + e.toString());
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "Could not close the stream.");
                }
            }
        }

        /**
         * Despite its name, this does not follow redirects itself and sends nothing: it sets the
         * timeouts and copies the player's headers. Redirects are left to HttpURLConnection's
         * defaults.
         */
        private HttpURLConnection openConnectionCheckRedirects(URL url, GetRequest getRequest) throws IOException {
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setConnectTimeout(CONNECT_TIMEOUT);
            urlConnection.setReadTimeout(READ_TIMEOUT);

            // set properties request
            // The Host header names this proxy; the connection sends the stream server's own.
            for (String headerName : getRequest.getHeaders().keySet()) {
                if (!headerName.equalsIgnoreCase("Host"))
                    urlConnection.setRequestProperty(headerName, getRequest.getHeaders().get(headerName));

            }

            return urlConnection;
        }

        /**
         * Parses the player's raw request text into the target URL, a header map and a hash of the
         * request.
         */
        private class GetRequest {
            private URL url;
            private HashMap<String, String> headers;
            private String requestHash;

            public GetRequest(String getString) {
                StringBuilder stringBuilder = new StringBuilder();

                headers = new HashMap<>();
                // Lines are split on CRLF; the blank line that ends the headers, and any other
                // line without a colon, is skipped.
                for (String line : getString.split("\r\n")) {

                    if (line.startsWith("GET")) {
                        try {
                            // For the request line GET /s HTTP/1.1, the second token is /s, and
                            // substring(1) leaves s.
                            url = new URL(line.split(" ")[1].substring(1));
                        } catch (MalformedURLException ex) {
                            Log.e(TAG, "CachedMediaPlayer data source URL is malformed.");
                            url = null;
                        }
                        stringBuilder.append(line);
                    } else {
                        // Splits only at the first colon, so values that contain colons, such as
                        // host:port, stay whole.
                        String[] split = line.split(":", 2);
                        if (split.length == 2) {

                            String key = split[0].trim();
                            String value = split[1].trim();

                            // Host's value is left out of the hash text but still stored;
                            // openConnectionCheckRedirects drops it before forwarding.
                            if (key.equals("Host")) {
                            } else {
                                stringBuilder.append(value);
                            }
                            headers.put(key, value);
                        }
                    }
                }
                // The hash covers the request line and every header value except Host's.
                requestHash = md5(stringBuilder.toString());
            }

            public String md5(final String s) {
                try {
                    MessageDigest digest = MessageDigest.getInstance("MD5");
                    digest.update(s.getBytes());
                    byte messageDigest[] = digest.digest();
                    StringBuffer result = new StringBuffer();
                    for (int i = 0; i < messageDigest.length; i++)
                        result.append(Integer.toHexString(0xFF & messageDigest[i]));
                    return result.toString();
                } catch (NoSuchAlgorithmException e) {
                    Log.wtf(TAG, "No md5 support. Results unpredictable.");
                }
                // Reached only when MD5 is unavailable, giving an empty hash.
                return "";
            }

            public HashMap<String, String> getHeaders() {
                return headers;
            }

            public URL getUrl() {
                return url;
            }

            public String getHash() {
                return requestHash;
            }
        }
    }

}
