/*
 * Exercises the network manager's requests against a local server that AppHost starts, turning
 * each callback-style request into a blocking value through call. setUp starts the server, resets
 * app state, fetches the manager and loads the station list, taking the first station as rock;
 * most tests build on these. Where the answer depends on what is on air, assertions compare two
 * server answers with each other rather than with fixed values.
 */
package hu.welvirel.onlineradioapplication.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import hu.welvirel.onlineradioapplication.AppHost;
import hu.welvirel.onlineradioapplication.model.AuthBody;
import hu.welvirel.onlineradioapplication.model.NowPlayingSongDetails;
import hu.welvirel.onlineradioapplication.model.PodcastDetails;
import hu.welvirel.onlineradioapplication.model.RadioProgram;
import hu.welvirel.onlineradioapplication.model.RadioStation;
import hu.welvirel.onlineradioapplication.model.ShazamData;
import hu.welvirel.onlineradioapplication.model.SongDetails;
import hu.welvirel.onlineradioapplication.model.SubInfo;
import hu.welvirel.onlineradioapplication.model.UserResponse;
import hu.welvirel.onlineradioapplication.util.Callback;
import hu.welvirel.onlineradioapplication.util.JSONParser;
import io.socket.client.IO;
import io.socket.client.Socket;

/** The app's server calls, one test per group, against the local server (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {
    NetworkManager_ net;
    List<RadioStation> stations;
    RadioStation rock;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AppHost.reset();
        net = NetworkManager_.getInstance_(AppHost.app());
        stations = call(c -> net.getRadioStations((radios, popups) -> c.handle(radios)));
        rock = stations.get(0);
    }

    /**
     * Wraps a callback request in a CompletableFuture: the callback completes it, and get blocks
     * for up to 40 seconds, throwing TimeoutException if no answer arrives. A null result comes
     * back as null, which several tests check for.
     */
    static <T> T call(Consumer<Callback<T>> request) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        request.accept(result::complete);
        return result.get(40, TimeUnit.SECONDS);
    }

    List<SongDetails> songsNow(RadioStation station) throws Exception {
        // Asks for the current song list of the station's first server.
        return call(c -> net.songs(station, station.getServers().get(0), c));
    }

    @Test
    public void stationsConfigPopupsAndDictionary() throws Exception {
        assertEquals(Arrays.asList("Rock FM", "Pulse", "Talk Radio", "Night Owl"),
                Arrays.asList(stations.get(0).getR_name(), stations.get(1).getR_name(), stations.get(2).getR_name(), stations.get(3).getR_name()));
        assertEquals("1011", rock.getServers().get(0).getRsu_id());
        assertEquals(Integer.parseInt(AppHost.server.replaceFirst(".*:", "")), net.getAppConfigFromCache().getSocketPort());
        assertEquals("Welcome back", call(c -> net.getRadioStations((radios, popups) -> c.handle(popups.get(0).getNp_title()))));
        // The dictionary text is checked only after loadDataFromNetwork has called back.
        call(net::loadDataFromNetwork);
        assertEquals("No internet connection.", net.getLocalized("app-network_error"));
    }

    @Test
    public void songsOfNowAndOfADateAndTheListsProgramme() throws Exception {
        List<SongDetails> now = songsNow(rock);
        assertEquals(10, now.size());
        assertEquals("1", now.get(0).getLive());
        // The day the song on air began (the day before, just after midnight).
        Date day = new java.text.SimpleDateFormat("yyyy-MM-dd").parse(now.get(0).getF_time());
        // A date with an empty last id asks for that day's list, which must begin with the song
        // now on air.
        List<SongDetails> today = call(c -> net.songs(rock, rock.getServers().get(0), day, "", c));
        assertEquals(now.get(0).getRs_id(), today.get(0).getRs_id());
        String last = today.get(today.size() - 1).getRs_id();
        // Passing the last id of a page asks for the songs that come before it.
        List<SongDetails> before = call(c -> net.songs(rock, rock.getServers().get(0), day, last, c));
        // With the first four characters removed, ids are numbers and the next page starts one
        // lower. For example, a last id numbered 5000 means the next page begins at 4999.
        assertEquals(Long.parseLong(last.substring(4)) - 1, Long.parseLong(before.get(0).getRs_id().substring(4)));
        // Talk Radio has no song service (st_id 0): nothing is asked.
        assertEquals(Collections.emptyList(), songsNow(stations.get(2)));

        // The title under key 101 must be the on-air artist, followed by " - " and the track only
        // when the track is not empty.
        Map<String, Map<String, Object>> programmes = call(net::getNowPlaying);
        SongDetails onAir = songsNow(rock).get(0);
        assertEquals(onAir.getArtist() + (onAir.getTrack().isEmpty() ? "" : " - " + onAir.getTrack()), programmes.get("101").get("title"));
    }

    @Test
    public void programmeGuideAndPodcasts() throws Exception {
        // The previous Monday at local midnight. TemporalAdjusters.previous never returns the same
        // day, so on a Monday this is a week back.
        Date monday = Date.from(LocalDate.now().with(TemporalAdjusters.previous(DayOfWeek.MONDAY))
                .atStartOfDay(ZoneId.systemDefault()).toInstant());
        List<RadioProgram> guide = call(c -> net.getPrograms(rock, monday, c));
        assertEquals(6, guide.size());
        assertEquals(Arrays.asList("Morning Riffs", "With Anna Berg<br>News on the hour"), guide.get(1).getProgram());

        List<PodcastDetails> page = call(c -> net.getPodcasts(rock, null, null, c));
        assertEquals(10, page.size());
        assertTrue(new HashSet<>(Arrays.asList("Morning Riffs", "Afternoon Drive", "Evening Unplugged", "The Vinyl Hour"))
                .contains(page.get(0).getA_title()));
        // Pages run from newest to oldest: asking after the tenth item's id must return an item
        // created earlier. The create dates are compared as strings.
        String oldest = page.get(9).getA_create_date();
        List<PodcastDetails> next = call(c -> net.getPodcasts(rock, null, page.get(9).getA_id(), c));
        assertTrue(next.get(0).getA_create_date().compareTo(oldest) < 0);
        // Pulse keeps no archive: the app does not ask.
        assertEquals(Collections.emptyList(), NetworkManagerTest.<List<PodcastDetails>>call(c -> net.getPodcasts(stations.get(1), null, null, c)));
    }

    @Test
    public void webcamLyricsAndSongRecognition() throws Exception {
        // The explicit Callback type lets the compiler infer call's type parameter here.
        assertTrue(call((Callback<hu.welvirel.onlineradioapplication.model.WebcamData> c) -> net.getWebcam(rock, c))
                .getR_webcam().contains(AppHost.server + "/images/webcam-studio.png"));
        assertTrue(call((Callback<hu.welvirel.onlineradioapplication.model.LyricsResponse> c) -> net.getLyrics("101-0", c))
                .getTxt().startsWith("Static on the highway"));
        // The song on air is recognised; the news (type 2) is not.
        ShazamData song = call(c -> net.getShazam(rock, rock.getServers().get(0), c));
        SongDetails onAir = songsNow(rock).get(0);
        // The expected title is null when the on-air item has type "2" and its track otherwise; a
        // null ShazamData counts as a null title.
        assertEquals("2".equals(onAir.getType()) ? null : onAir.getTrack(), song == null ? null : song.getTitle());
        assertNull(NetworkManagerTest.<ShazamData>call(c -> net.getShazam(stations.get(2), stations.get(2).getServers().get(0), c)));
    }

    @Test
    public void signInSettingsSyncAndListens() throws Exception {
        AuthBody body = new AuthBody();
        body.setEmail("listener@example.org");
        // With only an email set, authenticate calls back with null.
        assertNull(NetworkManagerTest.<UserResponse>call(c -> net.authenticate(body, c)));
        body.setFirst_name("Ada");
        body.setLast_name("Lake");
        body.setProvider("google.com");
        body.setSource("a");
        body.setUuid("device-1");
        SubInfo paid = new SubInfo();
        paid.setStatus(true);
        body.setSubInfo(paid);
        body.setFav(new HashSet<>(Collections.singletonList("101")));
        UserResponse user = call(c -> net.authenticate(body, c));
        assertTrue(user.isStatus());
        assertEquals(Collections.singletonList("101"), user.getUser().getSettings().getFav());
        // No subscription comes back even though the SubInfo sent had status true.
        assertNull(user.getUser().getSubscription());
        net.saveUser(user, "device-1");

        Map<String, String> settings = new HashMap<>();
        // Settings are sent as flat keys, with list entries indexed as fav[0] and fav[1].
        settings.put("fav[0]", "102");
        settings.put("fav[1]", "103");
        settings.put("squality-on", "1");
        assertTrue(call(c -> net.saveSetting(settings, c)));
        // The sync reads the saved settings back: the favourites now replace the earlier ["101"],
        // and squality-on is "1".
        UserResponse synced = call(c -> net.syncSettings("device-1", paid, c));
        assertEquals(Arrays.asList("102", "103"), synced.getUser().getSettings().getFav());
        assertEquals("1", synced.getUser().getSettings().getSqualityOn());
        assertNull(synced.getUser().getSubscription());

        int listens = stations.get(1).getR_listen();
        // This overload takes no callback, so its effect is only seen in the second station's
        // listen count. The loop polls the station list every 100 ms for up to 10 seconds until
        // the count changes.
        net.syncSettings("device-1", paid, "102");
        int now = listens;
        for (long end = System.currentTimeMillis() + 10000; now == listens && System.currentTimeMillis() < end; Thread.sleep(100)) {
            now = call((Callback<Integer> c) -> net.getRadioStations((radios, popups) -> c.handle(radios.get(1).getR_listen())));
        }
        // Exactly one listen must have been added.
        assertEquals(listens + 1, now);
    }

    @Test
    public void messagesAndVotesReachTheServer() throws Exception {
        // The nanoTime suffix makes the text unique, so finding it in the server state shows that
        // this run sent it.
        String review = "rating: 2, message: review " + System.nanoTime();
        call((Callback<Boolean> c) -> net.sendEmail(review, c));
        assertTrue(AppHost.serverState().contains(review));
        assertTrue(call(c -> net.voteSong("101", true, "Highway Static", c)));
        // The vote appears in the server state as JSON with the song title.
        assertTrue(AppHost.serverState().contains("\"song\" : \"Highway Static\""));
    }

    @Test
    public void socketPushesTheNewSongAsAJsonString() throws Exception {
        IO.Options options = new IO.Options();
        options.forceNew = true;
        // The query names the radio and asks from a last-update of 0. forceNew avoids reusing a
        // cached connection.
        options.query = "radio=rock-fm/r1&last-update=0";
        options.transports = new String[]{"websocket", "polling"};
        Socket socket = IO.socket("http://127.0.0.1:" + net.getAppConfigFromCache().getSocketPort(), options);
        CompletableFuture<Object> pushed = new CompletableFuture<>();
        // The event name ends with the radio path, and its first argument is a JSON string, parsed
        // below as NowPlayingSongDetails.
        socket.on("new-song-rock-fm/r1", args -> pushed.complete(args[0]));
        socket.connect();
        try {
            SongDetails song = new JSONParser().readValue((String) pushed.get(20, TimeUnit.SECONDS), NowPlayingSongDetails.class).getNow_playing();
            List<SongDetails> now = songsNow(rock);
            // The pushed song may be the current one, or the one before it if a new song started
            // between the push and the list request.
            assertTrue(song.getRs_id().equals(now.get(0).getRs_id()) || song.getRs_id().equals(now.get(1).getRs_id()));
        } finally {
            // Closing in finally keeps a failed assertion from leaving the socket open.
            socket.close();
        }
    }
}
