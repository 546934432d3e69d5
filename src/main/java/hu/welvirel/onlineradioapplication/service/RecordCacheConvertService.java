/*
 * Copies a finished recording out of the download cache into one audio file and registers it in
 * the device's shared music storage. RecordService's download listener starts it with a
 * CONVERT_START intent. onStartCommand puts the service in the foreground, then the IntentService
 * worker runs onHandleIntent, which calls convertNewCacheFilesToAudioFile. That method opens a
 * MediaStore entry or a file under Music/BASE_PATH and hands its stream to saveAudioToStream,
 * which appends the cached chunks in modification order. After the copy, or after a failure, all
 * downloads are resumed and removed so the cache is cleared, and onDestroy then clears
 * RecordService.CONVERTER_RUNNING.
 */
package hu.welvirel.onlineradioapplication.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.media3.exoplayer.offline.DownloadService;

import hu.welvirel.onlineradioapplication.RadioApplication;
import hu.welvirel.onlineradioapplication.activity.MainActivity_;
import hu.welvirel.onlineradioapplication.manager.NetworkManager;
import hu.welvirel.onlineradioapplication.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecordCacheConvertService extends IntentService {

    public RecordCacheConvertService() {
        // The string names the worker thread that IntentService creates to run onHandleIntent.
        super("CacheConvertService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Only CONVERT_START, the action RecordService sets, does any work; any other action
            // ends the worker with nothing done.
            if ("CONVERT_START".equals(action)) {
                try {
                    // A failed conversion is logged and ends the recording with the recorder error;
                    // it still ends in onDestroy, which clears CONVERTER_RUNNING.
                    convertNewCacheFilesToAudioFile();
                } catch (Exception ex) {
                    MyLog.addMessage("RecordCache error " + ex.getMessage());
                    // The error is shown before the downloads are removed, so their removal does not
                    // report a saved file, and the recorder is free for the next recording.
                    Context context = getApplicationContext();
                    // The fragment is updated on the UI thread, not on this worker thread;
                    // RecordService.mainActivity is a static that must already be set.
                    RecordService.mainActivity.runOnUiThread(() -> {
                        if (RecordService.mainActivity.getNowPlayingFragment() != null) {
                            RecordService.mainActivity.getNowPlayingFragment().stopRecording(RecordService.networkManager.getLocalized("app-recorder-error"));
                        }
                        DownloadService.sendResumeDownloads(context, RecordService.class, false);
                        DownloadService.sendRemoveAllDownloads(context, RecordService.class, false);
                    });
                }
            }
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }


    /**
     * Creates the channel at IMPORTANCE_NONE with private lock-screen visibility and shows an
     * ongoing, minimum-priority notification naming the target file.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private void startMyOwnForeground(final String title) {
        String NOTIFICATION_CHANNEL_ID = "ie.welvirel.onlineradioapplication_converter";
        String channelName = "Processing audio ...";
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);
        Intent notificationIntent = new Intent(getApplicationContext(), MainActivity_.class);
        // FLAG_IMMUTABLE is required for PendingIntents from API 31; tapping the notification
        // opens MainActivity_.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        // The text is the readable download directory plus ACT_REC_FILE_NAME and ACT_REC_FILE_EXT,
        // e.g. name rec1 and extension mp3 give <dir>/rec1.mp3.
        Notification notification = notificationBuilder.setOngoing(true).setSmallIcon(android.R.drawable.ic_popup_sync).setContentTitle(title)
                .setContentText(RadioApplication.DOWNLOAD_DIRECTORY_READABLE + "/" + RecordService.ACT_REC_FILE_NAME + '.' + RecordService.ACT_REC_FILE_EXT).setPriority(NotificationCompat.PRIORITY_MIN).setCategory(Notification.CATEGORY_SERVICE)
                .setContentIntent(pendingIntent)
                .build();
        // ID 25423 differs from RecordService's 9898, so the two foreground notifications do not
        // replace each other.
        startForeground(25423, notification);
    }


    /**
     * Runs on the main thread before the intent is queued. From API 26 RecordService starts this
     * service with startForegroundService, which requires startForeground to be called shortly
     * afterwards, so it is called here. The intent must carry extras; RecordService supplies
     * noti_title. Calling super queues the intent for onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground(intent.getExtras().getString("noti_title"));
        } else {
            // Below API 26 there are no channels, so a bare Notification with ID 1 is used.
            startForeground(1, new Notification());
        }
        return super.onStartCommand(intent, flags, startId);
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }


    @Override
    public void onDestroy() {
        // IntentService stops itself once its queued intents are handled, after a success or a
        // failure. Clearing the flag here lets RecordService start a conversion for the next
        // recording.
        RecordService.CONVERTER_RUNNING = false;
        Log.e("k", "onDestroy CacheConverter!!!X");
    }


    /**
     * Writes Music/BASE_PATH/ACT_REC_FILE_NAME.ACT_REC_FILE_EXT. Those statics must be set before
     * this runs.
     */
    public void convertNewCacheFilesToAudioFile() throws IOException {

        // From API 29 the MediaStore owns the file. The entry is inserted with a relative path and
        // IS_PENDING set, which keeps it hidden from other apps until the copy is done and the
        // update clears the flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = getContentValues(RecordService.ACT_REC_FILE_NAME + '.' + RecordService.ACT_REC_FILE_EXT);
            values.put(MediaStore.Audio.Media.RELATIVE_PATH, Environment.DIRECTORY_MUSIC + "/" + NetworkManager.BASE_PATH);
            values.put(MediaStore.Audio.Media.IS_PENDING, true);
            Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            // If the insert returns no URI, no bytes are copied.
            if (uri != null) {
                saveAudioToStream(getContentResolver().openOutputStream(uri));
                values.put(MediaStore.Audio.Media.IS_PENDING, false);
                getContentResolver().update(uri, values, null, null);
            }
        } else {
            // Before API 29 the file is written directly to shared external storage, which needs
            // storage permission. It is then registered in MediaStore by its DATA path.
            File path = new File(Environment.getExternalStorageDirectory().toString() + '/' + Environment.DIRECTORY_MUSIC + "/" + NetworkManager.BASE_PATH);
            if (!path.exists()) {
                // If the directory cannot be created, FileOutputStream below throws
                // FileNotFoundException.
                path.mkdirs();
            }
            String fileName = RecordService.ACT_REC_FILE_NAME + '.' + RecordService.ACT_REC_FILE_EXT;
            File audio = new File(path, fileName);
            saveAudioToStream(new FileOutputStream(audio));
            if (audio.getAbsolutePath() != null) {
                ContentValues values = getContentValues(fileName);
                values.put(MediaStore.Audio.Media.DATA, audio.getAbsolutePath());
                getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            }
        }

        // Resuming and then removing all downloads deletes the cached chunks once they have been
        // copied. A failed copy throws before this, so the cut-short file is not published.
        DownloadService.sendResumeDownloads(this, RecordService.class, false);
        DownloadService.sendRemoveAllDownloads(this, RecordService.class, false);
    }


    /**
     * Appends every cached chunk under filesDir/tmp, oldest first, to outputStream and closes the
     * stream, also when tmp is missing. A failed read or write is thrown.
     */
    private void saveAudioToStream(OutputStream outputStream) throws IOException {

        // Chunks are expected at filesDir/tmp/<subdir>/<chunk>; only files exactly one level below
        // tmp are collected.
        File inputPath = new File(RadioApplication.getAppContext().getFilesDir(), "tmp");
        List<File> fileList = new ArrayList<>();

        try {
            File[] lst = inputPath.listFiles();
            if(lst == null){
                return;
            }

            for (File d : lst) {
                // listFiles returns null for anything that is not a readable directory, so plain
                // files lying directly in tmp are skipped.
                if (d.length() > 0 && d.listFiles() != null) {
                    for (File f : d.listFiles()) {
                        fileList.add(f);
                        MyLog.addMessage("ADD FILE: " + f.getAbsolutePath());
                    }
                }
            }

            // Sorts ascending by last-modified time, so chunks are joined in the order they were
            // last written; e.g. chunks stamped 2000 and 1000 ms are copied 1000 first, then 2000.
            Collections.sort(fileList, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    Long k = o1.lastModified();
                    Long s = o2.lastModified();
                    return k.compareTo(s);
                }
            });

            for (File k : fileList) {

                // Drops chunks last modified before the current recording started; e.g. with a
                // start of 5000, a chunk at 4999 is skipped and one at 5000 is copied.
                if (k.lastModified() < RecordTracker.RECORD_START_TIME) {
                    MyLog.addMessage("SKIPP " + k.getAbsolutePath());
                    continue;
                }

                // The digits just before .v3.exo are read as epoch milliseconds for the chunk's
                // start. Together with its last-modified time they form a start–end line that goes
                // only to the log.
                Matcher matcherThis = Pattern.compile("(\\d*)\\.v3\\.exo").matcher(k.getAbsolutePath());
                if (matcherThis.find()) {
                    Date startDate = new Date();
                    startDate.setTime(Long.parseLong(matcherThis.group(1)));

                    Date endDate = new Date();
                    endDate.setTime(k.lastModified());
                    MyLog.addMessage("REC FILE START " + new SimpleDateFormat("HH:mm:ss").format(startDate) + " - END " + (new SimpleDateFormat("HH:mm:ss")).format(endDate));
                }

                MyLog.addMessage("CONCAT " + k.getAbsolutePath() + " Time: " + Util.getAudioDuration(k));
                InputStream is = new FileInputStream(k);

                try {
                    byte[] buf = new byte[1024];
                    int len;
                    // read returns -1 at end of file. Bytes pass through unchanged, so the output
                    // is a plain byte concatenation of the chunks.
                    while ((len = is.read(buf)) > 0) {
                        outputStream.write(buf, 0, len);
                    }
                } catch (Exception ex) {
                    MyLog.addMessage("ERR CONCAT " + k.getAbsolutePath(), ex);
                    throw ex;
                } finally {
                    is.close();
                }
            }

        } catch (IOException ex) {
            MyLog.addMessage("IOException", ex);
            throw ex;
        } catch (Exception ex) {
            MyLog.addMessage("Exception", ex);
            Log.e("K", "m", ex);
            throw ex;
        } finally {
            // Closing here, before the caller clears IS_PENDING, means all bytes are flushed
            // before the MediaStore entry becomes visible.
            outputStream.close();
        }
    }


    /**
     * Used by both storage branches. The MIME type is audio/mp3 whatever extension the name
     * carries.
     */
    @NonNull
    public ContentValues getContentValues(String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mp3");

        return values;
    }


}
