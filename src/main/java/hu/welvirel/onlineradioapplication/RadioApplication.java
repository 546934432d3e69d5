package hu.welvirel.onlineradioapplication;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import androidx.media3.common.util.Util;
import androidx.media3.database.StandaloneDatabaseProvider;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.cache.NoOpCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.RenderersFactory;
import androidx.media3.exoplayer.offline.DownloadManager;
import androidx.media3.exoplayer.offline.DownloadNotificationHelper;

import hu.welvirel.onlineradioapplication.manager.NetworkManager;
import hu.welvirel.onlineradioapplication.service.ExoDownloadService;
import hu.welvirel.onlineradioapplication.service.RecordTracker;

import java.io.File;

/**
 * Holds the application context for code without one, and the recorder: one download manager
 * whose cache keeps the recorded stream's chunks under filesDir/tmp until RecordCacheConvertService
 * joins them into the file in DOWNLOAD_DIRECTORY.
 */
public class RadioApplication extends Application {

    /**
     * Where a recording is saved, as a path and as shown to the user. Both end in
     * NetworkManager.BASE_PATH, which NetworkManager's init sets, so they are filled when the
     * recorder is first set up.
     */
    public static String DOWNLOAD_DIRECTORY;
    public static String DOWNLOAD_DIRECTORY_READABLE;

    private static Context appContext;

    private DownloadManager downloadManager;
    private RecordTracker recordTracker;
    private DownloadNotificationHelper downloadNotificationHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        // Null until this runs; static code that calls getAppContext earlier gets null.
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * PREFER puts extension renderers ahead of the built-in ones; ON tries them only after the
     * built-in ones.
     */
    public RenderersFactory buildRenderersFactory(boolean preferExtensionRenderer) {
        return new DefaultRenderersFactory(this)
                .setExtensionRendererMode(preferExtensionRenderer
                        ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
                        : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
    }

    /**
     * The first call to this or getRecordTracker builds the manager and tracker and fills both
     * directory fields, so read those only after one of these calls.
     */
    public DownloadManager getDownloadManager() {
        initDownloadManager();
        return downloadManager;
    }

    public RecordTracker getRecordTracker() {
        initDownloadManager();
        return recordTracker;
    }

    /**
     * Uses the channel RecordService creates for its notifications.
     */
    public synchronized DownloadNotificationHelper getDownloadNotificationHelper() {
        if (downloadNotificationHelper == null) {
            downloadNotificationHelper = new DownloadNotificationHelper(this, ExoDownloadService.DOWNLOAD_NOTIFICATION_CHANNEL_ID);
        }
        return downloadNotificationHelper;
    }

    /**
     * A cache folder can be opened by one SimpleCache only, so the manager is made once.
     */
    private synchronized void initDownloadManager() {
        // Later calls return here, so the cache folder keeps its one SimpleCache.
        if (downloadManager != null) {
            return;
        }
        // BASE_PATH is read once here; a later change to it does not reach either path.
        DOWNLOAD_DIRECTORY_READABLE = Environment.DIRECTORY_MUSIC + "/" + NetworkManager.BASE_PATH;
        DOWNLOAD_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + DOWNLOAD_DIRECTORY_READABLE;

        // The same database provider backs the download index and the cache.
        StandaloneDatabaseProvider databaseProvider = new StandaloneDatabaseProvider(this);
        // Nothing is evicted: the chunks stay until the converter has copied them and removes the
        // downloads.
        SimpleCache downloadCache = new SimpleCache(new File(getFilesDir(), "tmp"), new NoOpCacheEvictor(), databaseProvider);
        // Redirects between http and https are followed, since a stream address may switch scheme.
        DataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(this,
                new DefaultHttpDataSource.Factory()
                        .setUserAgent(Util.getUserAgent(this, "ie.welvirel.onlineradioapplication"))
                        .setAllowCrossProtocolRedirects(true));
        // Runnable::run lets each download run on its own task thread.
        downloadManager = new DownloadManager(this, databaseProvider, downloadCache, dataSourceFactory, Runnable::run);
        // The tracker shares the manager's data source factory.
        recordTracker = new RecordTracker(this, dataSourceFactory, downloadManager);
    }
}
