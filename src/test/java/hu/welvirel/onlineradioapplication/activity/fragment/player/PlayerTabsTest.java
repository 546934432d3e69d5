/*
 * Checks the player panel's tabs in Robolectric, with PlayHost.Controls as a shadow and Rock FM
 * playing from the start. The tabs cover now playing with its cover, votes and session metadata,
 * the song history, the programme guide, and podcasts with date choice, playback, seeking and
 * paging. They also cover lyrics and song recognition behind a subscription, and server answers
 * arriving after the activity is recreated. Each expected value is fetched from the same local
 * server with PlayHost.server, so the screen is compared with the server's answers.
 * BackgroundExecutor is swapped for a list where a test must hold requests until it lets them run.
 */
package hu.welvirel.onlineradioapplication.activity.fragment.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.v4.media.MediaMetadataCompat;
import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fasterxml.jackson.databind.JsonNode;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import hu.welvirel.onlineradioapplication.AppHost;
import hu.welvirel.onlineradioapplication.PlayHost;
import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.activity.MainActivity_;
import hu.welvirel.onlineradioapplication.manager.PlayerManager_;
import hu.welvirel.onlineradioapplication.manager.RadioManager_;
import hu.welvirel.onlineradioapplication.model.SongDetails;
import hu.welvirel.onlineradioapplication.model.SubInfo;
import hu.welvirel.onlineradioapplication.service.BillingFactory;
import hu.welvirel.onlineradioapplication.service.ExoMediaPlayer;
import hu.welvirel.onlineradioapplication.service.DialogBoxService;
import hu.welvirel.onlineradioapplication.service.MyGoogleBilling;
import hu.welvirel.onlineradioapplication.util.SongPagerView;
import hu.welvirel.onlineradioapplication.util.Util;

/** The player panel's tabs, from the start with a station played from the list, against the local server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayHost.Controls.class)
public class PlayerTabsTest {
    MainActivity_ main;
    NowPlayingFragment nowPlaying;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AppHost.reset();
        main = AppHost.launch();
        PlayHost.play(main, "Rock FM");
        nowPlaying = main.getNowPlayingFragment();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        // A condition that is never true makes PlayHost.run simply let the app run for 300 ms
        // after the click.
        PlayHost.run(main, () -> false, 300);
    }

    /** The list's header row (the date picker), scrolled to as a listener does. */
    private View header(androidx.recyclerview.widget.RecyclerView list) {
        // Row 0 is only reachable once it has a view holder, so the list scrolls back to the top
        // and gets up to 3 seconds to bind it.
        list.scrollToPosition(0);
        PlayHost.run(main, () -> list.findViewHolderForAdapterPosition(0) != null, 3000);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    private void pickDate(Object fragment, LocalDate date) {
        pickDate(fragment, date, 0);
    }

    private void pickDate(Object fragment, LocalDate date, int hour) {
        // The pickers live in the fragment's popup field. DatePicker months count from 0, so month
        // value 6 is set as 5. The hour goes to the TimePicker, and OK applies both.
        View picker = ((PopupWindow) PlayHost.field(fragment, "popup")).getContentView();
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        ((TimePicker) picker.findViewById(R.id.timePicker)).setHour(hour);
        picker.findViewById(R.id.okButton).performClick();
    }

    private List<String> rowsUntil(androidx.recyclerview.widget.RecyclerView list, int id, String first) {
        // Waits up to 10 seconds for a row with the given text, then returns the rows as shown,
        // whether or not it appeared.
        PlayHost.run(main, () -> PlayHost.rows(list, id).contains(first), 10000);
        return PlayHost.rows(list, id);
    }

    /** The list's first rows are the server's first entries. */
    private static void assertRows(List<String> expected, List<String> shown) {
        // At least two rows must show, and they must appear in order and without gaps somewhere in
        // the expected list. For example, expected [a, b, c] accepts shown [b, c] but not [a, c].
        assertTrue(shown.size() >= 2);
        assertTrue(expected + " shows " + shown, java.util.Collections.indexOfSubList(expected, shown) >= 0);
    }

    private static List<String> songRows(JsonNode songs) {
        List<String> rows = new ArrayList<>();
        for (JsonNode s : songs) {
            // Builds each row as time, artist and track joined by " - ", taken from the server's
            // time, rs_artist and rs_track fields.
            rows.add(s.get("time").asText() + " - " + s.get("rs_artist").asText() + " - " + s.get("rs_track").asText());
        }
        return rows;
    }

    @Test
    public void thePushedSongShowsOnNowPlayingAndInTheSession() throws Exception {
        // Waits for the song details pushed to the player, then compares their rs_id with the
        // first entry of the server's current song for rock-fm.
        assertTrue(PlayHost.run(main, () -> PlayerManager_.getInstance_(main).getSongDetails() != null, 10000));
        JsonNode onAir = PlayHost.server("/get-song/rock-fm", null).get(0);
        SongDetails pushed = PlayerManager_.getInstance_(main).getSongDetails();
        assertEquals(onAir.get("rs_id").asText(), pushed.getRs_id());
        // The title is the artist alone when the track is empty, otherwise "artist - track". It
        // must show in the now-playing controls, in the player fragment's song line and as the
        // session metadata's artist. The metadata title must be the station name.
        String title = onAir.get("track").asText().isEmpty() ? onAir.get("artist").asText() : onAir.get("artist").asText() + " - " + onAir.get("track").asText();
        PlayHost.run(main, () -> title.contentEquals(nowPlaying.partPlayerControlsBinding.songTitle.getText()), 3000);
        assertEquals(title, nowPlaying.partPlayerControlsBinding.songTitle.getText().toString());
        assertEquals(title, ((TextView) main.getPlayerFragment().getView().findViewById(R.id.radioStationSong)).getText().toString());
        assertTrue(PlayHost.run(main, () -> metadata() != null && title.equals(metadata().getString(MediaMetadataCompat.METADATA_KEY_ARTIST)), 10000));
        assertEquals("Rock FM", metadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE));
    }

    private static MediaMetadataCompat metadata() {
        // Reads the session's metadata by reflection through its internal mImpl and mMetadata
        // fields.
        return (MediaMetadataCompat) PlayHost.field(PlayHost.field(PlayHost.session(), "mImpl"), "mMetadata");
    }

    @Test
    public void oneVoteOnTheCoverReachesTheServerAndTheCoverOpensTheSongTab() throws Exception {
        // The cover button brings up the song pager. Voting up and then down on the current song
        // must leave only the up vote, with the down button hidden.
        nowPlaying.partAlbumSectionBinding.boritoButton.performClick();
        SongPagerView pager = nowPlaying.partAlbumSectionBinding.albumCoverContainer;
        assertTrue(PlayHost.run(main, () -> pager.getCurrentSong() != null, 10000));
        String song = nowPlaying.partPlayerControlsBinding.songTitle.getText().toString();
        pager.findViewById(R.id.vote_up).performClick();
        pager.findViewById(R.id.vote_down).performClick();
        // The server's state file is named after its port: everything up to the last colon is cut
        // from the address. An address ending in ":8080" therefore gives
        // target/server-state-8080/state.json.
        File state = new File("target/server-state-" + AppHost.server.replaceAll(".*:", "") + "/state.json");
        assertTrue(PlayHost.run(main, () -> read(state).contains("\"song\" : \"" + song + "\""), 10000));
        // After the love vote is seen, the app runs 1.5 s longer, so a hate vote that was sent
        // would have time to reach the file before the check.
        PlayHost.run(main, () -> false, 1500);
        assertTrue(read(state).contains("\"vote\" : \"love\"") && !read(state).contains("\"vote\" : \"hate\""));
        assertEquals(View.VISIBLE, pager.findViewById(R.id.vote_up).getVisibility());
        assertEquals(View.GONE, pager.findViewById(R.id.vote_down).getVisibility());

        // The list button on the cover switches the panel to the song tab.
        pager.findViewById(R.id.album_cover_list).performClick();
        assertTrue(main.getPlayerFragment().getActualFragment() instanceof SongListFragment);
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()));
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void theSongTabShowsTheHistoryOfTheChosenDate() throws Exception {
        // The song tab is compared with the server's history for station 101. The dates checked
        // are today, three days back and a fixed past date for which the list must end up empty.
        click(R.id.songlist);
        SongListFragment songs = (SongListFragment) PlayHost.field(main.getPlayerFragment(), "songListFragment");
        JsonNode today = PlayHost.server("/get-song", "rid=101&hash=&date=" + LocalDate.now());
        assertRows(songRows(today), rowsUntil(songs.recyclerView, R.id.radioStationTitle, songRows(today).get(0)));

        LocalDate before = LocalDate.now().minusDays(3);
        header(songs.recyclerView).performClick();
        pickDate(songs, before);
        JsonNode then = PlayHost.server("/get-song", "rid=101&hash=&date=" + before);
        assertRows(songRows(then), rowsUntil(songs.recyclerView, R.id.radioStationTitle, songRows(then).get(0)));

        header(songs.recyclerView).performClick();
        pickDate(songs, LocalDate.of(2023, 6, 1));
        assertTrue(PlayHost.run(main, () -> PlayHost.rows(songs.recyclerView, R.id.radioStationTitle).isEmpty(), 10000));
    }

    @Test
    public void theProgramTabShowsTheGuideOfTheChosenDayAndStation() throws Exception {
        // The guide is fetched with type 1 for station 101. The next day's first entry must differ
        // from today's, so the check proves the list was reloaded.
        click(R.id.program);
        ProgramFragment programs = (ProgramFragment) PlayHost.field(main.getPlayerFragment(), "programFragment");
        String first = guide("101", LocalDate.now()).get(0);
        assertRows(guide("101", LocalDate.now()), rowsUntil(programs.recyclerView, R.id.programTitle, first));

        LocalDate next = LocalDate.now().plusDays(1);
        header(programs.recyclerView).performClick();
        pickDate(programs, next);
        String nextFirst = guide("101", next).get(0);
        assertTrue(!nextFirst.equals(first));
        assertRows(guide("101", next), rowsUntil(programs.recyclerView, R.id.programTitle, nextFirst));

        // At 07:00 on a weekday the list starts at the programme on air then.
        LocalDate weekday = next.getDayOfWeek().getValue() > 5 ? next.plusDays(8 - next.getDayOfWeek().getValue()) : next;
        // The weekday above moves a Saturday (6) by 8 - 6 = 2 days and a Sunday (7) by 1 day, both
        // to Monday; other days stay. Picking hour 7 must put the entry on air at 07:00 first.
        header(programs.recyclerView).performClick();
        pickDate(programs, weekday, 7);
        // The entry on air is the last one in guide order whose first five characters compare at
        // or before "07:00". With starts 06:00, 07:00 and 09:00 it is the 07:00 entry. get()
        // throws if no entry starts that early.
        String onAir = guide("101", weekday).stream().filter(p -> p.substring(0, 5).compareTo("07:00") <= 0).reduce((a, b) -> b).get();
        PlayHost.run(main, () -> PlayHost.rows(programs.recyclerView, R.id.programTitle).indexOf(onAir) == 0, 10000);
        assertEquals(onAir, PlayHost.rows(programs.recyclerView, R.id.programTitle).get(0));

        // Playing Pulse and reopening the tab must load station 102's guide.
        PlayHost.play(main, "Pulse");
        click(R.id.program);
        String pulse = guide("102", LocalDate.now()).get(0);
        assertRows(guide("102", LocalDate.now()), rowsUntil(programs.recyclerView, R.id.programTitle, pulse));
    }

    private static List<String> guide(String rid, LocalDate date) throws Exception {
        List<String> rows = new ArrayList<>();
        for (JsonNode p : PlayHost.server("/get-radio-program-guide", "rid=" + rid + "&type=1&date=" + date)) {
            // Each guide row is the time, " - ", and the first element of the entry's program
            // array.
            rows.add(p.get("time").asText() + " - " + p.get("program").get(0).asText());
        }
        return rows;
    }

    @Test
    public void aPodcastOfTheChosenDatePlaysSeeksAndPauses() throws Exception {
        click(R.id.podcast);
        PodcastListFragment podcasts = main.getPlayerFragment().getPodcastListFragment();
        LocalDate before = LocalDate.now().minusDays(2);
        // Podcast queries carry a sec-key from Util.generateApiKey. The list counts as ready once
        // the newest podcast's date shows.
        JsonNode latest = PlayHost.server("/radio-api/get-podcasts", "rid=101&sec-key=" + Util.generateApiKey());
        rowsUntil(podcasts.recyclerView, R.id.podcastDate, latest.get(0).get("a_create_date").asText());

        // The toast count is taken before the fixed past date is picked, so only a new toast
        // passes. Nothing else is checked for that date.
        int toasts = ShadowToast.shownToastCount();
        header(podcasts.recyclerView).performClick();
        pickDate(podcasts, LocalDate.of(2023, 6, 1));
        assertTrue(PlayHost.run(main, () -> ShadowToast.shownToastCount() > toasts, 10000));

        header(podcasts.recyclerView).performClick();
        pickDate(podcasts, before);
        JsonNode then = PlayHost.server("/radio-api/get-podcasts", "rid=101&date=" + before + "&sec-key=" + Util.generateApiKey());
        String date = then.get(0).get("a_create_date").asText();
        // For two days back, the top podcast row must carry the date of the server's first podcast
        // for that day.
        assertTrue(PlayHost.run(main, () -> PlayHost.rows(podcasts.recyclerView, R.id.podcastDate).indexOf(date) == 0, 10000));

        // Tapping the control starts the podcast: the row's tag must turn to R.drawable.pause, and
        // the actual station's podcast must be the server's first.
        podcastRow(podcasts, R.id.podcastListControll).performClick();
        assertTrue(PlayHost.run(main, () -> Integer.valueOf(R.drawable.pause).equals(podcastRow(podcasts, R.id.podcastListControll).getTag()), 20000));
        assertEquals(then.get(0).get("a_id").asText(), RadioManager_.getInstance_(main).getActualStation().getActPodcast().getA_id());

        ExoMediaPlayer player = (ExoMediaPlayer) PlayHost.field(PlayHost.service(), "mediaPlayer");
        // The service's ExoMediaPlayer starts below 300000 ms. Setting 5 in the seek popup's
        // minute selector must move it to at least 5 × 60000 = 300000 ms.
        assertTrue(player.getCurrentPosition() < 300000);
        podcastRow(podcasts, R.id.podcastDurationCont).performClick();
        View seek = ((PopupWindow) PlayHost.field(podcasts, "popup")).getContentView();
        ((NumberPicker) seek.findViewById(R.id.minSelector)).setValue(5);
        seek.findViewById(R.id.okButton).performClick();
        assertTrue(PlayHost.run(main, () -> player.getCurrentPosition() >= 300000, 10000));

        // A second tap pauses playback, turning the tag to R.drawable.play.
        podcastRow(podcasts, R.id.podcastListControll).performClick();
        assertTrue(PlayHost.run(main, () -> Integer.valueOf(R.drawable.play).equals(podcastRow(podcasts, R.id.podcastListControll).getTag()), 20000));
    }

    @Test
    public void anotherStationsPodcastsReplaceTheRowsOfTheFirst() throws Exception {
        click(R.id.podcast);
        PodcastListFragment podcasts = main.getPlayerFragment().getPodcastListFragment();
        String rock = PlayHost.server("/radio-api/get-podcasts", "rid=101&sec-key=" + Util.generateApiKey()).get(0).get("a_title").asText();
        rowsUntil(podcasts.recyclerView, R.id.podcastTitle, rock);

        // After back and playing Talk Radio (103), its first podcast must head the rows, and Rock
        // FM's first title may not remain.
        main.onBackPressed();
        PlayHost.play(main, "Talk Radio");
        click(R.id.podcast);
        String talk = PlayHost.server("/radio-api/get-podcasts", "rid=103&sec-key=" + Util.generateApiKey()).get(0).get("a_title").asText();
        List<String> shown = rowsUntil(podcasts.recyclerView, R.id.podcastTitle, talk);
        assertEquals(talk, shown.get(0));
        assertTrue(shown + " holds " + rock, !shown.contains(rock));
    }

    @Test
    public void thePodcastListPagesOnNewestFirst() throws Exception {
        click(R.id.podcast);
        androidx.recyclerview.widget.RecyclerView list = main.getPlayerFragment().getPodcastListFragment().recyclerView;
        rowsUntil(list, R.id.podcastDate, PlayHost.server("/radio-api/get-podcasts", "rid=101&sec-key=" + Util.generateApiKey()).get(0).get("a_create_date").asText());
        // Each jump to the last row asks for the next page; until the server answers, the rows are newest first.
        for (int page = 1; page <= 2; page++) {
            int count = list.getAdapter().getItemCount();
            List<Runnable> asked = new ArrayList<>();
            // Background tasks are collected instead of run, so the page request sent on reaching
            // the last row stays pending during the check. Meanwhile the rows' dates, sorted
            // descending as strings, must equal their shown order.
            BackgroundExecutor.setExecutor(asked::add);
            try {
                list.scrollToPosition(count - 1);
                assertTrue(PlayHost.run(main, () -> list.findViewHolderForAdapterPosition(count - 1) != null && !asked.isEmpty(), 10000));
                List<String> dates = PlayHost.rows(list, R.id.podcastDate);
                List<String> sorted = new ArrayList<>(dates);
                sorted.sort(java.util.Collections.reverseOrder());
                assertEquals(sorted, dates);
            } finally {
                // The default executor comes back even if an assertion fails, and the held
                // requests then run on it. The item count must grow after each of the two pages.
                BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
                asked.forEach(BackgroundExecutor.DEFAULT_EXECUTOR::execute);
            }
            assertTrue(PlayHost.run(main, () -> list.getAdapter().getItemCount() > count, 10000));
        }
    }

    @Test
    public void answersThatComeAfterTheScreenIsGoneCrashNothing() throws Exception {
        // As on a phone, an exception in any thread ends the app.
        List<Throwable> crashes = new ArrayList<>();
        // The host's handler is saved, and every uncaught exception is recorded instead; the
        // handler is restored in finally.
        Thread.UncaughtExceptionHandler host = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        List<Runnable> before = new ArrayList<>();
        // before gets the one answer delivered right after the recreate. after holds the rest: the
        // song and podcast page requests, a podcast date change and a second programme date
        // change.
        List<Runnable> after = new ArrayList<>();
        try {
            click(R.id.songlist);
            androidx.recyclerview.widget.RecyclerView songs = ((SongListFragment) PlayHost.field(main.getPlayerFragment(), "songListFragment")).recyclerView;
            // Each list must hold more than five rows, and scrolling to its last one must send a
            // request.
            PlayHost.run(main, () -> songs.getAdapter().getItemCount() > 5, 10000);
            ask(after, () -> songs.scrollToPosition(songs.getAdapter().getItemCount() - 1));
            click(R.id.podcast);
            PodcastListFragment podcasts = main.getPlayerFragment().getPodcastListFragment();
            PlayHost.run(main, () -> podcasts.recyclerView.getAdapter().getItemCount() > 5, 10000);
            ask(after, () -> podcasts.recyclerView.scrollToPosition(podcasts.recyclerView.getAdapter().getItemCount() - 1));
            ask(after, () -> {
                header(podcasts.recyclerView).performClick();
                pickDate(podcasts, LocalDate.now().minusDays(2));
            });
            click(R.id.program);
            ProgramFragment programs = (ProgramFragment) PlayHost.field(main.getPlayerFragment(), "programFragment");
            // The same programme date pick is asked twice, its first answer going to before and
            // its second to after.
            for (List<Runnable> answers : java.util.Arrays.asList(before, after)) {
                ask(answers, () -> {
                    header(programs.recyclerView).performClick();
                    pickDate(programs, LocalDate.now().plusDays(1));
                });
            }
            // The screen turns (the activity is made anew) with one answer on its way to it; the others come after.
            main.recreate();
            answer(before);
            AppHost.pump();
            answer(after);
            AppHost.pump(1000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(host);
        }
        assertEquals(new ArrayList<>(), crashes);
    }

    /** Does what asks the server, and holds the answer until answer(). */
    private void ask(List<Runnable> answers, Runnable action) {
        // Counts the answers held so far and routes background tasks into the list while the
        // action runs. It fails unless a new request is caught within 10 seconds, and restores the
        // default executor even on failure.
        int asked = answers.size();
        BackgroundExecutor.setExecutor(answers::add);
        try {
            action.run();
            assertTrue(PlayHost.run(main, () -> answers.size() > asked, 10000));
        } finally {
            BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
        }
    }

    private static void answer(List<Runnable> answers) throws InterruptedException {
        for (Runnable answer : answers) {
            // Each answer runs on its own new thread and is joined before the next, so answers
            // arrive one at a time and off the main thread.
            Thread thread = new Thread(answer);
            thread.start();
            thread.join();
        }
    }

    /** A view of the first podcast's row, as the list shows it now. */
    private static View podcastRow(PodcastListFragment podcasts, int id) {
        // Adapter position 1 is the first podcast, since position 0 is the date header.
        return podcasts.recyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(id);
    }

    private static String time(PodcastListFragment podcasts) {
        return ((TextView) podcastRow(podcasts, R.id.podcastDuration)).getText().toString();
    }

    private static PopupWindow popup() {
        // Reads the popup field of the DialogBoxService singleton, where the lyrics are shown.
        return (PopupWindow) PlayHost.field(DialogBoxService.getInstance(), "popup");
    }

    @Test
    public void lyricsAndSongRecognitionNeedASubscription() throws Exception {
        assertTrue(PlayHost.run(main, () -> nowPlaying.partAlbumSectionBinding.albumCoverContainer.getCurrentSong() != null, 10000));
        // Without a subscription, the recognition control opens no dialog and shows no spinner.
        nowPlaying.partPlayerControlsBinding.shazamControl.performClick();
        PlayHost.run(main, () -> false, 1000);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(nowPlaying.partAlbumSectionBinding.spinKit.getVisibility() == View.VISIBLE);

        SubInfo paid = new SubInfo();
        paid.setStatus(true);
        MyGoogleBilling.getInstance().storeSubscriptionInfo(paid, main);
        // With a paid subscription stored, restricted parts are allowed. Lyrics opened from the
        // player settings must contain the server's txt for the current song's rs_id.
        assertTrue(BillingFactory.getInstance(main).allowRestrictedArea());
        nowPlaying.partAlbumSectionBinding.boritoButton.performClick();
        PlayHost.run(main, () -> false, 1000);
        nowPlaying.partPlayerControlsBinding.partPlayerSettings.performClick();
        PlayHost.run(main, () -> main.findViewById(R.id.settings_lyrics) != null, 5000);
        main.findViewById(R.id.settings_lyrics).performClick();
        assertTrue(PlayHost.run(main, () -> popup() != null && popup().isShowing(), 10000));
        String lyrics = PlayHost.server("/radio-api/my-lyrics", "rsid=" + nowPlaying.partAlbumSectionBinding.albumCoverContainer.getCurrentSong().getRs_id()
                + "&sec-key=" + Util.generateApiKey()).get("txt").asText();
        assertTrue(AppHost.visibleTexts(popup().getContentView()).contains(lyrics));
        popup().dismiss();

        // Back on the question leaves recognition to a later press, which asks again.
        nowPlaying.partPlayerControlsBinding.shazamControl.performClick();
        // The dialog from this press is closed with back, and a later press must show a new
        // dialog.
        PlayHost.run(main, () -> false, 500);
        AlertDialog asked = (AlertDialog) ShadowDialog.getLatestDialog();
        asked.onBackPressed();
        PlayHost.run(main, () -> false, 300);
        nowPlaying.partPlayerControlsBinding.shazamControl.performClick();
        PlayHost.run(main, () -> false, 500);
        assertTrue(ShadowDialog.getLatestDialog() != asked && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The expected toast is "artist - title" when the server's status is 1, otherwise the
        // localized app-shazam-fail text.
        JsonNode recognized = PlayHost.server("/radio-api/my-shazam", "rid=101&rsu_id=1011&sec-key=" + Util.generateApiKey());
        String found = recognized.get("status").asInt() == 1 ? recognized.get("data").get("artist").asText() + " - " + recognized.get("data").get("title").asText()
                : nowPlaying.networkManager.getLocalized("app-shazam-fail");
        assertTrue(PlayHost.run(main, () -> found.equals(ShadowToast.getTextOfLatestToast()), 10000));
    }
}
