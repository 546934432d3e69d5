/*
 * Runs the Media3 download service that records a radio stream into the download cache, and holds
 * the static state that the recorder and the cache converter share. Its listener,
 * TerminalStateNotificationHelper, reacts to each download state change. A download that turns
 * queued while downloads are paused, or a completed download, starts RecordCacheConvertService.
 * Removal stops the recording in the UI, and a failure reports an error. A drop from downloading
 * back to queued while not paused is counted as a lost connection. CONVERTER_RUNNING is set by the
 * listener and cleared by the converter's onDestroy, so repeated pause events do not start a
 * second conversion. detectStreamType chooses a file extension for a stream URL.
 */
package hu.welvirel.onlineradioapplication.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadManager;
import androidx.media3.exoplayer.offline.DownloadNotificationHelper;
import androidx.media3.exoplayer.offline.DownloadService;
import androidx.media3.exoplayer.scheduler.PlatformScheduler;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.RadioApplication;
import hu.welvirel.onlineradioapplication.activity.MainActivity;
import hu.welvirel.onlineradioapplication.activity.MainActivity_;
import hu.welvirel.onlineradioapplication.manager.NetworkManager;
import hu.welvirel.onlineradioapplication.util.Util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class RecordService extends DownloadService {


    /**
     * Set true just before a conversion is started; while it is true, a paused queue does not
     * start another one.
     */
    public static Boolean CONVERTER_RUNNING = false;
    /**
     * Name and extension of the file being recorded. The converter builds its output name and
     * notification text from them, so they must be set before a conversion starts.
     */
    public static String ACT_REC_FILE_NAME = "";
    public static String ACT_REC_FILE_EXT = "";
    /**
     * Counts drops from downloading to queued while downloads are not paused. It is reset to 0
     * when a download is queued again after removal or failure.
     */
    public static int LOST_CONNECTION_COUNT = 0;

    private static final int FOREGROUND_NOTIFICATION_ID = 9898;
    private static final int JOB_ID = 1;

    /**
     * The listener and the converter reach the UI and localized text through these statics,
     * without null checks, so they must be assigned before any download event arrives.
     */
    public static MainActivity mainActivity;
    public static NetworkManager networkManager;


    public RecordService() {
        // Foreground notification 9898 on channel download_channel, refreshed at the default
        // interval; 0 means the channel has no description resource.
        super(FOREGROUND_NOTIFICATION_ID,
                DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL,
                "download_channel",
                R.string.exo_download_notification_channel_name,
                0);
    }

    @Override
    protected DownloadManager getDownloadManager() {
        // The DownloadManager belongs to the application; this only attaches the listener that
        // drives conversion and UI updates.
        RadioApplication application = (RadioApplication) getApplication();
        DownloadManager downloadManager = application.getDownloadManager();
        DownloadNotificationHelper downloadNotificationHelper =
                application.getDownloadNotificationHelper();
        downloadManager.addListener(
                new TerminalStateNotificationHelper(this,
                        downloadNotificationHelper,
                        FOREGROUND_NOTIFICATION_ID));
        return downloadManager;
    }

    @Override
    protected PlatformScheduler getScheduler() {
        // With no scheduler, the platform does not restart the service later when download
        // requirements become met.
        return null;
    }

    @Override
    protected Notification getForegroundNotification(List<Download> downloads, int notMetRequirements) {
        Intent notificationIntent = new Intent(getApplicationContext(), MainActivity_.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        // With no downloads the notification shows the target folder; otherwise it shows the first
        // download's downloaded bytes, formatted by Util.humanReadableByteCountSI.
        String text = Environment.DIRECTORY_MUSIC + "/" + NetworkManager.BASE_PATH;

        if (downloads.size() > 0) {
            Download download = downloads.get(0);
            text = Util.humanReadableByteCountSI(download.getBytesDownloaded());
        }

        RadioApplication radioApplication = (RadioApplication) getApplication();
        return radioApplication.getDownloadNotificationHelper().buildProgressNotification(this, android.R.drawable.stat_sys_download, pendingIntent, text, downloads, notMetRequirements);
    }

    public static String detectStreamTypeFromExt(String url) {
        String ext = "";
        if (url.indexOf(".mp3") > -1) {
            ext = "mp3";
        } else if (url.indexOf(".aac") > -1) {
            ext = "aac";
        } else if (url.indexOf(".ogg") > -1) {
            ext = "ogg";
        } else if (url.indexOf(".m3u8") > -1) {
            ext = "m3u8";
        }

        return ext;
    }

    /**
     * Tries the URL text first and only then asks the server. Any error, or a type not recognized
     * below, gives mp3.
     */
    public static String detectStreamType(String url) {
        String ext = detectStreamTypeFromExt(url);
        if (ext != "") {
            return ext;
        }
        ext = "mp3";

        HttpURLConnection conn;
        try {
            URL streamUrl = new URL(url);
            conn = (HttpURLConnection) streamUrl.openConnection();
            conn.setInstanceFollowRedirects(true);
            // setFollowRedirects is static, so it changes the default for every HttpURLConnection
            // in the process.
            HttpURLConnection.setFollowRedirects(true);

            // getResponseCode sends the request. HttpURLConnection does not follow redirects that
            // change protocol, e.g. http to https, so those still arrive as 301 or 302 and are
            // followed by recursion. The new URL's text is checked before any further request.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM ||
                    conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
                String location = conn.getHeaderField("Location");
                conn.disconnect();
                return detectStreamType(location);
            }

        } catch (MalformedURLException mue) {
            Log.e("K", "MalformedURLException", mue);
            return "mp3";
        } catch (IOException ioe) {
            Log.e("K", "IOException", ioe);
            return "mp3";
        } catch (Exception ex) {
            Log.e("K", "Exception", ex);
            return "mp3";
        }

        String contype = conn.getHeaderField("Content-Type");
        // Only the headers are needed; the live stream's body is not read.
        conn.disconnect();
        if (contype != null) {
            // Matched exactly, so a value with parameters such as audio/mpeg; charset=x, or any
            // unlisted type, keeps the default mp3.
            switch (contype) {
                case "audio/mpeg":
                    ext = "mp3";
                    break;
                case "application/ogg":
                    ext = "ogg";
                    break;
                case "audio/aacp":
                    ext = "aac";
                    break;
                case "audio/aac":
                    ext = "aac";
                    break;
                default:
                    break;
            }
        }

        Log.e("M", "CATCHED EXT: " + ext);
        return ext;
    }

    /**
     * A new instance is added on each getDownloadManager call. lastState is shared by all
     * downloads it sees, so with a single recording it holds that download's previous state.
     */
    private final class TerminalStateNotificationHelper implements DownloadManager.Listener {
        private final Context context;
        private final DownloadNotificationHelper notificationHelper;

        private int nextNotificationId;
        /**
         * 0 is the value of Download.STATE_QUEUED, so a first event that is already queued counts
         * as no change.
         */
        private int lastState = 0;

        public TerminalStateNotificationHelper(
                Context context, DownloadNotificationHelper notificationHelper, int firstNotificationId) {
            this.context = context.getApplicationContext();
            this.notificationHelper = notificationHelper;
            nextNotificationId = firstNotificationId;
        }

        @Override
        public void onDownloadChanged(DownloadManager downloadManager, Download download, @Nullable Exception finalException) {

            // A stop through RecordTracker pauses downloads first, so only a drop while not paused
            // is counted.
            if (lastState == Download.STATE_DOWNLOADING && download.state == Download.STATE_QUEUED && !downloadManager.getDownloadsPaused()) {
                RecordService.LOST_CONNECTION_COUNT++;
            }

            // For a paused queue, the state must have just changed to queued, downloads must be
            // paused (RecordTracker.toggleDownload pauses to stop) and no converter may be
            // running. A completed download starts a conversion without these checks.
            if ((download.state == Download.STATE_QUEUED && downloadManager.getDownloadsPaused()
                    && !RecordService.CONVERTER_RUNNING && (lastState != download.state))
                    || download.state == Download.STATE_COMPLETED) {
                // Set before the converter starts, so an event arriving before the converter runs
                // does not start a second one.
                RecordService.CONVERTER_RUNNING = true;

                Intent convertIntent = new Intent(context, RecordCacheConvertService.class);
                convertIntent.setAction("CONVERT_START");
                // The converter's onStartCommand reads noti_title as its notification title.
                convertIntent.putExtra("noti_title", RecordService.networkManager.getLocalized("app-record-csave"));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // startForegroundService requires the converter to call startForeground
                    // shortly afterwards, which its onStartCommand does.
                    context.startForegroundService(convertIntent);
                } else {
                    context.startService(convertIntent);
                }

            } else if (download.state == Download.STATE_REMOVING) {
                // Removal follows the converter's sendRemoveAllDownloads, so reaching here ends
                // the recording in the UI.
                if (RecordService.mainActivity.getNowPlayingFragment() != null) {
                    RecordService.mainActivity.getNowPlayingFragment().stopRecording();
                }

                // ENDE - Record will stopped
            } else if (download.state == Download.STATE_FAILED) {
                if (RecordService.mainActivity.getNowPlayingFragment() != null) {
                    RecordService.mainActivity.getNowPlayingFragment().handleRecordError();
                }

                // ERROR - download not working
            } else if ((lastState == Download.STATE_REMOVING || lastState == Download.STATE_FAILED) && download.state == Download.STATE_QUEUED) {
                // RECONNECT
                RecordService.LOST_CONNECTION_COUNT = 0;
            }

            // Stored last, so every check above compares against the previous event.
            lastState = download.state;
        }
    }

}
