/*
 * Starts and stops stream recordings through RecordService and keeps a map from each stream URI to
 * its latest Download. A DownloadManager listener updates the map on every change and removal and
 * notifies the registered Listeners. toggleDownload starts a recording when no download is known
 * for the URI. It stamps RECORD_START_TIME, which the cache converter uses to skip older chunks,
 * and prepares a DownloadHelper whose callback sends the download request. Any other call pauses
 * all downloads, which RecordService's listener turns into a conversion.
 */
package hu.welvirel.onlineradioapplication.service;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.media3.common.MediaItem;
import androidx.media3.common.util.Log;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DataSource;
import androidx.media3.exoplayer.RenderersFactory;
import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadHelper;
import androidx.media3.exoplayer.offline.DownloadManager;
import androidx.media3.exoplayer.offline.DownloadRequest;
import androidx.media3.exoplayer.offline.DownloadService;
import androidx.media3.exoplayer.trackselection.MappingTrackSelector;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class RecordTracker {

    /** Listens for changes in the tracked downloads. */
    public interface Listener {

        /** Called when the tracked downloads changed. */
        void onDownloadsChanged();
    }

    private static final String TAG = "DownloadTracker";


    private final Context context;
    private final DataSource.Factory dataSourceFactory;
    /**
     * CopyOnWriteArraySet allows listeners to be added or removed while a notification loop is
     * iterating.
     */
    private final CopyOnWriteArraySet<Listener> listeners;
    /**
     * Written only by DownloadManagerListener; toggleDownload reads it to choose between starting
     * and stopping.
     */
    private final HashMap<Uri, Download> downloads;
    /**
     * Only the latest helper is kept, and a new start releases the previous one first.
     */
    private StartDownloadDialogHelper startDownloadDialogHelper;

    /**
     * Wall-clock milliseconds of the latest start. It is compared with chunk lastModified times,
     * so both use the same clock.
     */
    public static long RECORD_START_TIME = 0L;

    public RecordTracker(
            Context context, DataSource.Factory dataSourceFactory, DownloadManager downloadManager) {
        this.context = context.getApplicationContext();
        this.dataSourceFactory = dataSourceFactory;
        listeners = new CopyOnWriteArraySet<>();
        downloads = new HashMap<>();
        DownloadManagerListener downloadManagerListener = new DownloadManagerListener();
        downloadManager.addListener(downloadManagerListener);
    }

    /**
     * E.g. the first call with started true and an unknown URI starts a recording. Once the
     * manager has reported that download, a later call for the same URI, or any call with started
     * false, pauses instead.
     */
    public void toggleDownload(String name, Uri uri, String extension, RenderersFactory renderersFactory, Boolean started) {
        Log.e("K", "toggleDownload: " + uri);
        Download download = downloads.get(uri);

        if (download == null && started) {
            // Stamped before preparation, so chunks written as soon as the download begins are not
            // skipped.
            RECORD_START_TIME = System.currentTimeMillis();

            if (startDownloadDialogHelper != null) {
                startDownloadDialogHelper.release();
            }
            DownloadHelper downloadHelper = getDownloadHelper(uri, extension, renderersFactory);
            startDownloadDialogHelper = new StartDownloadDialogHelper(downloadHelper, name);

        } else {
            // Pausing keeps the download, and paused downloads return to queued; RecordService
            // starts the conversion on that event and removes the download only afterwards.
            DownloadService.sendPauseDownloads(context, RecordService.class, false);
        }
    }

    private DownloadHelper getDownloadHelper(Uri uri, String extension, RenderersFactory renderersFactory) {
        return DownloadHelper.forMediaItem(context, MediaItem.fromUri(uri), renderersFactory, dataSourceFactory);
    }

    private class DownloadManagerListener implements DownloadManager.Listener {

        @Override
        public void onDownloadChanged(
                DownloadManager downloadManager, Download download, @Nullable Exception finalException) {
            // Keyed by request URI, so a newer event for the same stream replaces the older entry.
            downloads.put(download.request.uri, download);
            for (Listener listener : listeners) {
                listener.onDownloadsChanged();
            }
        }

        @Override
        public void onDownloadRemoved(DownloadManager downloadManager, Download download) {
            downloads.remove(download.request.uri);
            for (Listener listener : listeners) {
                listener.onDownloadsChanged();
            }
        }
    }

    /**
     * Preparation begins in the constructor, and the download is sent from onPrepared without any
     * user input.
     */
    private final class StartDownloadDialogHelper
            implements DownloadHelper.Callback, DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

        private final DownloadHelper downloadHelper;
        private final String name;

        private MappingTrackSelector.MappedTrackInfo mappedTrackInfo;

        public StartDownloadDialogHelper(DownloadHelper downloadHelper, String name) {
            this.downloadHelper = downloadHelper;
            this.name = name;
            downloadHelper.prepare(this);
        }

        public void release() {
            downloadHelper.release();
        }

        // DownloadHelper.Callback implementation.
        @Override
        public void onPrepared(DownloadHelper helper, boolean tracksInfoAvailable) {
            startDownload();
            // The helper is no longer needed once the request has been sent.
            downloadHelper.release();
        }

        @Override
        public void onPrepareError(DownloadHelper helper, IOException e) {
            // Live content can fail with LiveContentUnsupportedException, which is logged
            // separately; in either case no download is sent.
            Log.e(
                    TAG,
                    e instanceof DownloadHelper.LiveContentUnsupportedException
                            ? "Downloading live content unsupported"
                            : "Failed to start download",
                    e);
            downloadHelper.release();
        }


        // DialogInterface.OnClickListener implementation.

        @Override
        public void onClick(DialogInterface dialog, int which) {

        }

        // DialogInterface.OnDismissListener implementation.

        @Override
        public void onDismiss(DialogInterface dialog) {
            downloadHelper.release();
        }

        // Internal methods.

        private void startDownload() {
            startDownload(buildDownloadRequest());
        }

        private void startDownload(DownloadRequest downloadRequest) {
            // Resumes first because stopping the previous recording paused the manager; without
            // this, the added download would stay queued.
            DownloadService.sendResumeDownloads(context, RecordService.class, false);
            DownloadService.sendAddDownload(context, RecordService.class, downloadRequest, false);
        }

        private DownloadRequest buildDownloadRequest() {
            // The name travels as the request's custom data, encoded in UTF-8.
            return downloadHelper.getDownloadRequest(Util.getUtf8Bytes(name));
        }

    }

}
