/*
 * Runs a media3 DownloadService without a foreground notification or scheduler, storing downloaded
 * media in a SimpleCache. The cache lives in a tmp folder under the app's directory inside the
 * external Music folder. getDownloadManager joins a database provider, that cache and an
 * HTTP-backed data source into a DownloadManager that runs one download at a time.
 * api30StorageSave separately creates a MediaStore audio entry that callers can write a file into.
 */
package hu.welvirel.onlineradioapplication.service;

import android.app.Notification;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.media3.common.util.Util;
import androidx.media3.database.StandaloneDatabaseProvider;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.datasource.cache.NoOpCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;
import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadManager;
import androidx.media3.exoplayer.offline.DownloadService;
import androidx.media3.exoplayer.scheduler.Scheduler;

import hu.welvirel.onlineradioapplication.manager.NetworkManager;

import java.io.File;
import java.util.List;

public class ExoDownloadService extends DownloadService {


    public static final String DOWNLOAD_NOTIFICATION_CHANNEL_ID = "download_channel";

    private static final int FOREGROUND_NOTIFICATION_ID = 98765;


    public static String streamURL = "";
    protected DefaultDataSource.Factory dataSourceFactory;
    /**
     * Built once per instance from the external storage root, the Music folder and BASE_PATH; the
     * tmp subfolder holds the download cache.
     */
    protected String downloadDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_MUSIC + "/" + NetworkManager.BASE_PATH;
    protected String tmpDirectory = downloadDirectory + "/tmp";
    protected File tmpFilesDir;
    protected SimpleCache downloadCache;
    protected Uri mediaContentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;


    public ExoDownloadService() {
        // FOREGROUND_NOTIFICATION_ID_NONE keeps the service out of the foreground, so the null
        // notification below is not used.
        super(
                FOREGROUND_NOTIFICATION_ID_NONE
        );
        Log.e("K","ExoDownloadService CONSTURCTOR");
    }


    @Override
    protected DownloadManager getDownloadManager() {
        Log.e("G","getDownloadManager");

        StandaloneDatabaseProvider databaseProvider = new StandaloneDatabaseProvider(getApplicationContext());


        tmpFilesDir = new File(tmpDirectory);
        // NoOpCacheEvictor never removes entries, so downloaded data stays in the cache until it
        // is removed explicitly.
        downloadCache = new SimpleCache(tmpFilesDir, new NoOpCacheEvictor(),databaseProvider);
        dataSourceFactory = new DefaultDataSource.Factory(this,buildHttpDataSourceFactory());

        // Runnable::run executes download work directly on the thread that hands it over, with no
        // separate thread pool.
        DownloadManager downloadManager = new DownloadManager(getApplicationContext(),databaseProvider,downloadCache,dataSourceFactory,Runnable::run);

        downloadManager.addListener(new DownloadManager.Listener() {
            @Override
            public void onDownloadChanged(DownloadManager downloadManager, Download download, Exception finalException) {
                DownloadManager.Listener.super.onDownloadChanged(downloadManager, download, finalException);
                Log.e("K","DW onDownloadChanged "+download.state );
            }
        });

        downloadManager.setMaxParallelDownloads(1);
        return downloadManager;
    }

    @Override
    protected Scheduler getScheduler() {
        // With no Scheduler, nothing restarts the service to resume downloads once it has stopped.
        return null;
    }

    @Override
    protected Notification getForegroundNotification(List<Download> downloads, int notMetRequirements) {
        return null;

    }


    /**
     * Connect and read each time out after 8 seconds; cross-protocol redirects let http and https
     * redirects be followed.
     */
    public HttpDataSource.Factory buildHttpDataSourceFactory() {
        return new DefaultHttpDataSource.Factory()
                .setUserAgent(Util.getUserAgent(this, "ie.welvirel.onlineradioapplication"))
                .setConnectTimeoutMs(8000)
                .setReadTimeoutMs(8000)
                .setAllowCrossProtocolRedirects(true);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // intent is null when the system restarts the service; super handles that as a restart.
        if (intent != null) {
            intent.getAction();
        }

        return super.onStartCommand(intent, flags, startId);
    }



    public Uri api30StorageSave(String filename,String mimeType, String path) {
        ContentResolver resolver = this.getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);


        // RELATIVE_PATH exists only from Android Q; on older versions the entry gets the default
        // location for the collection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, path);
        }

        // Returns the Uri of the new row, or null if the insert fails.
        return resolver.insert(mediaContentUri, contentValues);
    }



}
