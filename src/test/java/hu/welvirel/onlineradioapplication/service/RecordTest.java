/*
 * Robolectric tests of recording the playing station. With a subscription stored, the first
 * confirmed tap on the record button caches the stream as .exo files under filesDir/tmp, and the
 * second joins the cache into a new media-store entry. MusicStore, registered under MediaStore's
 * authority, backs each inserted audio entry with a file on external storage and caps its size at
 * `room` bytes. setUp clears MusicStore's static state and media3's download-manager helpers,
 * marks the network as validated, launches the app and plays Rock FM.
 */
package hu.welvirel.onlineradioapplication.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.media3.exoplayer.offline.DownloadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import hu.welvirel.onlineradioapplication.AppHost;
import hu.welvirel.onlineradioapplication.PlayHost;
import hu.welvirel.onlineradioapplication.activity.MainActivity_;
import hu.welvirel.onlineradioapplication.activity.fragment.player.NowPlayingFragment;
import hu.welvirel.onlineradioapplication.manager.NetworkManager;
import hu.welvirel.onlineradioapplication.model.SubInfo;

/** Recording the playing station from the start: the stream is cached, then joined into a file in the music folder. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayHost.Controls.class)
public class RecordTest {
    MainActivity_ main;

    /** The phone's media store: an inserted audio entry is a file under its relative path, on a storage with room bytes free. */
    public static class MusicStore extends ContentProvider {
        /**
         * Static so the tests can read what the provider did; setUp empties both lists and resets
         * `room` before each test.
         */
        static final List<File> files = new ArrayList<>();
        static final List<Uri> published = new ArrayList<>();
        static long room;

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The entry's file path is external storage, then RELATIVE_PATH, then DISPLAY_NAME.
            File dir = new File(Environment.getExternalStorageDirectory(), values.getAsString(MediaStore.Audio.Media.RELATIVE_PATH));
            dir.mkdirs();
            File file = new File(dir, values.getAsString(MediaStore.Audio.Media.DISPLAY_NAME));
            files.add(file);
            // The entry id is the file's index in `files`; for example, the first insert gets id 0
            // and the second gets id 1.
            Uri entry = ContentUris.withAppendedId(uri, files.size() - 1);
            // Opening an output stream on the entry through the content resolver writes into the
            // file.
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(entry, () -> {
                try {
                    return new FileOutputStream(file) {
                        @Override
                        public void write(byte[] b, int off, int len) throws IOException {
                            // A write that would push the file past `room` throws; for example,
                            // with room 100000, a file at 99000 bytes and a 2000-byte write, it
                            // fails.
                            if (file.length() + len > room) throw new IOException("No space left on device");
                            super.write(b, off, len);
                        }
                    };
                } catch (FileNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            });
            return entry;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // Only an update that sets IS_PENDING to false counts as publishing the entry.
            if (Boolean.FALSE.equals(values.getAsBoolean(MediaStore.Audio.Media.IS_PENDING))) published.add(uri);
            return 1;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AppHost.reset();
        MusicStore.files.clear();
        MusicStore.published.clear();
        // No space limit unless a test lowers it.
        MusicStore.room = Long.MAX_VALUE;
        // A new process: media3 keeps each download service's manager in a static map, filled by the last test's app.
        DownloadService.clearDownloadManagerHelpers();
        Robolectric.setupContentProvider(MusicStore.class, MediaStore.AUTHORITY);
        // The phone's network is validated (the downloads' network requirement).
        ConnectivityManager connectivity = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // The active network reports INTERNET and VALIDATED capabilities.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        main = AppHost.launch();
        // Every test begins with Rock FM playing.
        PlayHost.play(main, "Rock FM");
    }

    private void confirmRecordButton(NowPlayingFragment nowPlaying) {
        main.getNowPlayingFragment().getView().findViewById(hu.welvirel.onlineradioapplication.R.id.recordControl).performClick();
        // Lets the loopers run for 300 so the confirmation dialog is shown before its positive
        // button is pressed.
        PlayHost.run(main, () -> false, 300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aRecordingIsAFileWithTheStationsAudio() throws Exception {
        SubInfo paid = new SubInfo();
        paid.setStatus(true);
        MyGoogleBilling.getInstance().storeSubscriptionInfo(paid, main);
        confirmRecordButton(main.getNowPlayingFragment());
        File cache = new File(main.getFilesDir(), "tmp");
        // Recording is under way once more than 200000 bytes of .exo files are cached.
        assertTrue(PlayHost.run(main, () -> size(cache) > 200000, 20000));

        confirmRecordButton(main.getNowPlayingFragment());
        // The second confirmation stops the recording and writes the cache into the first inserted
        // file.
        assertTrue(PlayHost.run(main, () -> !MusicStore.files.isEmpty() && MusicStore.files.get(0).length() > 200000, 20000));
        PlayHost.run(main, () -> false, 1000);
        File recording = MusicStore.files.get(0);
        // The file lands in Music/stations_example under RecordService's file name and extension.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Music/stations_example/" + RecordService.ACT_REC_FILE_NAME + "." + RecordService.ACT_REC_FILE_EXT), recording);
        // The first 44 bytes, the size of a canonical WAV header, must equal the first 44 bytes
        // the server sends for the stream.
        byte[] head = Arrays.copyOf(Files.readAllBytes(recording.toPath()), 44);
        byte[] stream = new byte[44];
        try (InputStream in = new URL(AppHost.server + "/live/rock-fm/256.wav").openStream()) {
            assertEquals(44, in.readNBytes(stream, 0, 44));
        }
        assertArrayEquals(stream, head);
    }

    @Test
    public void aRecordingThatDoesNotFitIsNotPublishedAndTheNextOneIsSaved() throws Exception {
        SubInfo paid = new SubInfo();
        paid.setStatus(true);
        MyGoogleBilling.getInstance().storeSubscriptionInfo(paid, main);
        // 100000 bytes of room is less than the more than 200000 bytes cached, so saving must fail
        // partway.
        MusicStore.room = 100000;
        confirmRecordButton(main.getNowPlayingFragment());
        File cache = new File(main.getFilesDir(), "tmp");
        assertTrue(PlayHost.run(main, () -> size(cache) > 200000, 20000));

        DialogBoxService dialogs = DialogBoxService.getInstance();
        // Keeps the current dialog view so the wait can tell when a new dialog replaces it.
        Object shown = dialogs.view;
        confirmRecordButton(main.getNowPlayingFragment());
        assertTrue(PlayHost.run(main, () -> dialogs.view != shown, 20000));
        // The new dialog's subtitle must be the localised recorder error text, and nothing may be
        // published.
        assertEquals(NetworkManager.getInstance().getLocalized("app-recorder-error"), ((TextView) dialogs.view.findViewById(hu.welvirel.onlineradioapplication.R.id.dialogSubtitle)).getText().toString());
        assertTrue(MusicStore.published.isEmpty());

        // with room again, the next recording is cached and saved
        MusicStore.room = Long.MAX_VALUE;
        // The cache must empty before the next recording starts.
        assertTrue(PlayHost.run(main, () -> size(cache) == 0, 10000));
        confirmRecordButton(main.getNowPlayingFragment());
        assertTrue(PlayHost.run(main, () -> size(cache) > 200000, 20000));
        confirmRecordButton(main.getNowPlayingFragment());
        assertTrue(PlayHost.run(main, () -> MusicStore.published.size() == 1, 20000));
        // Index 1 is the second insert, the recording saved after room was restored.
        assertTrue(MusicStore.files.get(1).length() > 200000);
    }

    /**
     * Sums the sizes of .exo files under dir recursively; a missing or unreadable dir gives 0.
     */
    private static long size(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            size += f.isDirectory() ? size(f) : f.getName().endsWith(".exo") ? f.length() : 0;
        }
        return size;
    }
}
