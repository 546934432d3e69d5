/*
 * IntentService base for saving stream recordings under a folder inside external Music storage.
 * onCreate puts the service in the foreground at once. "DOWNLOAD_START" intents are handled one at
 * a time on the worker thread and pass their cUrl and targetFile extras to startDownload, which
 * subclasses fill in. A "DOWNLOAD_STOP" intent is caught in onStartCommand on the main thread and
 * stops the service. detectStreamType is a standalone helper that picks a file extension for a
 * stream URL.
 */
package hu.welvirel.onlineradioapplication.service;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import hu.welvirel.onlineradioapplication.activity.MainActivity_;
import hu.welvirel.onlineradioapplication.manager.NetworkManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyDownloadService extends IntentService {

    /**
     * Built once when the class loads, from the external storage root, the Music directory name
     * and NetworkManager.BASE_PATH.
     */
    public static final String downloadDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_MUSIC + "/" + NetworkManager.BASE_PATH;
    /**
     * Read only when the foreground notification is built in onCreate, so it must be set before
     * the service starts; later changes do not update the shown notification.
     */
    public static String NOTIFICATION_LABEL = "";
    public static final int RETURN_CODE_CANCEL = 255;
    public static final int RETURN_CODE_SUCCESS = 0;

    public int NOTIFICATION_ID = 6789;

    public MyDownloadService() {
        super("MyDownloadService");

    }

    @TargetApi(Build.VERSION_CODES.O)
    @Override
    public void onCreate() {
        super.onCreate();
        // Android O and later require a notification channel, so that path builds a full
        // notification; older versions get an empty Notification under id 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground();
        } else {
            startForeground(1, new Notification());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Stopping is handled here rather than in onHandleIntent because the worker thread may be
        // busy inside startDownload.
        if (intent != null && "DOWNLOAD_STOP".equals(intent.getAction())) {
            stopDownloading();
        }
        // The stop intent is still queued; onHandleIntent ignores it because its action is not
        // DOWNLOAD_START.
        return super.onStartCommand(intent, flags, startId);
    }

    protected void stopDownloading() {
        stopSelf();
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static String detectStreamType(String streamURL) throws IOException {

        // URL substrings are checked first, in the order mp3, aac, ogg, m3u8, so a URL containing
        // both ".mp3" and ".m3u8" yields "mp3". Only when none matches is a network request made.
        if (streamURL.indexOf(".mp3") > -1) {
            return "mp3";
        } else if (streamURL.indexOf(".aac") > -1) {
            return "aac";
        } else if (streamURL.indexOf(".ogg") > -1) {
            return "ogg";
        }
        if (streamURL.indexOf(".m3u8") > -1) {
            return "m3u8";
        }
        URL url = new URL(streamURL);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setInstanceFollowRedirects(true);
        HttpURLConnection.setFollowRedirects(true);
        // follow redirects until the response is neither a 301 nor a 302
        if (connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM || connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
            String location = connection.getHeaderField("Location");
            connection.disconnect();
            return detectStreamType(location);
        }
        connection.getHeaderFields().keySet().iterator();
        String streamType = connection.getHeaderField("Content-Type");
        connection.disconnect();
        String extension;

        // Content-Type must match exactly: "audio/aacp" gives "aac", but "audio/mpeg; charset=x",
        // an unknown type or a missing header all fall to "mp3".
        switch (streamType == null ? "" : streamType) {
            case "application/ogg":
                extension = "ogg";
                break;
            case "audio/aac":
            case "audio/aacp":
                extension = "aac";
                break;
            case "audio/mpeg":
            default:
                extension = "mp3";
                break;

        }

        return extension;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void startMyOwnForeground() {
        String NOTIFICATION_CHANNEL_ID = "ie.welvirel.onlineradioapplication_download";

        // IMPORTANCE_NONE keeps the download notification silent. Creating a channel whose id
        // already exists does not create a second one.
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Record radio ...", NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);


        final Intent notificationIntent = new Intent(getApplicationContext(), MainActivity_.class);
        // The notification opens MainActivity_, and FLAG_IMMUTABLE lets the PendingIntent be
        // created on Android 12 and later, which require a mutability flag.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);


        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(NOTIFICATION_LABEL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_SERVICE).setContentIntent(pendingIntent)
                .build();
        // Uses id 2, unlike the id 1 of the pre-O path, so the two never share an id.
        startForeground(2, notification);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && "DOWNLOAD_START".equals(intent.getAction())) {
            Log.e("K", "DOWNLOAD_START");
            // startDownload blocks the worker thread, and later intents wait until it returns.
            // IntentService stops itself once its queue is empty.
            startDownload(intent.getExtras().getString("cUrl"),intent.getExtras().getString("targetFile"));
        }
    }

    protected void startDownload(String cUrl,String targetFile) {
        // should override this method by subclasses
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("K", "DOWNLOAD SAY GOODBY!");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it is driven only by started intents.
        return null;
    }
}
