/*
 * Acts as the app's single HTTP client for a radio backend. It fetches stations, songs, podcasts,
 * programs, lyrics, webcam and now-playing data, and it posts login, sync, settings, votes and
 * error reports. It also caches the station list and a localization dictionary as files in the
 * app's files directory. Callers take the shared instance and call setContext, then init, which
 * opens the shared preferences, fixes REFERER, BASE_PATH and BASE_URL, and downloads the
 * dictionary; later methods depend on that state. Each request runs through OkHttp's blocking
 * execute on the calling thread and reports through a Callback, usually with an empty list, empty
 * map, null or false in place of an exception. A saved user yields a token in shared preferences,
 * which createRequestAuthHeaders sends as a cookie on most requests.
 */
package hu.welvirel.onlineradioapplication.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.Log;

import com.google.gson.Gson;

import hu.welvirel.onlineradioapplication.model.AppConfig;
import hu.welvirel.onlineradioapplication.model.AuthBody;
import hu.welvirel.onlineradioapplication.model.DictionaryData;
import hu.welvirel.onlineradioapplication.model.LyricsResponse;
import hu.welvirel.onlineradioapplication.model.NotificationPopup;
import hu.welvirel.onlineradioapplication.model.PodcastDetails;
import hu.welvirel.onlineradioapplication.model.PodcastState;
import hu.welvirel.onlineradioapplication.model.RadioProgram;
import hu.welvirel.onlineradioapplication.model.RadioStation;
import hu.welvirel.onlineradioapplication.model.RadioStationResponse;
import hu.welvirel.onlineradioapplication.model.ShazamData;
import hu.welvirel.onlineradioapplication.model.ShazamResponse;
import hu.welvirel.onlineradioapplication.model.SongDetails;
import hu.welvirel.onlineradioapplication.model.StreamServer;
import hu.welvirel.onlineradioapplication.model.SubInfo;
import hu.welvirel.onlineradioapplication.model.UserResponse;
import hu.welvirel.onlineradioapplication.model.WebcamData;
import hu.welvirel.onlineradioapplication.service.MyLog;
import hu.welvirel.onlineradioapplication.util.Callback;
import hu.welvirel.onlineradioapplication.util.Callback2;
import hu.welvirel.onlineradioapplication.util.JSONParser;
import hu.welvirel.onlineradioapplication.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Because requests use the blocking execute call, methods here must be called off the Android main
 * thread, and their callbacks run on that same thread before the method returns.
 */
public class NetworkManager {
    /**
     * One client is shared by every request, so each call gets a 30-second limit for connect,
     * write and read separately.
     */
    private OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * Filled lazily by getInstance; init is not called there, so a new instance has no BASE_URL or
     * shared preferences until setContext and init have run.
     */
    protected static NetworkManager instance;
    /**
     * Set in init to REFERER plus the API prefix; endpoints appended to it live under that prefix,
     * while those appended to REFERER do not.
     */
    private String BASE_URL;
    /**
     * Static so that code without the instance can read the server root; it stays null until init
     * runs.
     */
    public static String REFERER;
    public static String BASE_PATH;
    /**
     * Shared-preference key under which saveUser stores the user response as JSON.
     */
    public static String USER_KEY = "userData";
    /**
     * Shared-preference key for the single saved podcast position; each save replaces the one
     * before.
     */
    public static String PODCAST_STATE_KEY = "podcastState";

    /**
     * Appended to BASE_URL, so the request goes under the API prefix.
     */
    private final String RADIO_STATIONS = "/get-radios";
    /**
     * Appended to REFERER, not BASE_URL, so songs requests bypass the API prefix.
     */
    private final String RADIO_SONG = "/get-song";
    /**
     * Also appended to REFERER by getPrograms.
     */
    private final String RADIO_PROGRAM = "/get-radio-program-guide";
    private final String RADIO_PODCAST = "/get-podcasts";
    private final String RADIO_SONG_LIST = "/get-radio-list-songs";

    private final String DICTIONARY = "/get-dictionary";

    /**
     * The lyrics and recognition paths are appended to BASE_URL; the webcam URL is built inline in
     * getWebcam.
     */
    private final String LYRICS = "/my-lyrics";
    private final String SHAZAM = "/my-shazam";
    private final String WEBCAM = "/get-webcam";

    private final String EMAIL = "/send-email";

    private final String API_PATH = "/radio-api";

    /**
     * All user paths are appended to REFERER rather than BASE_URL.
     */
    private final String USER_AUTH = "/user/method/auth";
    private final String USER_SYNC = "/user/method/sync-app";
    private final String USER_SYNC_EXTRA = "/user/method/sync-app-extra";
    private final String USER_SETTING_SAVE = "/user/method/save-settings";

    private final String VOTE_LOVE = "/love-hate/vote";

    /**
     * Shared by songs, getPodcasts and getPrograms to send dates as year-month-day text in the
     * device's default time zone.
     */
    String pattern = "yyyy-MM-dd";
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);

    /**
     * Key picked from each dictionary entry by getLocalized and getLocalizedString.
     */
    private static final String LANG = "en";

    Map<String, Map> getSongsCache = new HashMap<>();

    /**
     * Creates the instance on first use and returns the same object afterwards; the caller still
     * has to supply a context and run init.
     */
    public static NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    Context context;

    /**
     * Must be set before init, readFile, loadDataFromNetwork or getIpAddress, since they all read
     * from this context.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Sets up shared state in order: preferences first, because getToken inside the later
     * dictionary request reads them; then the server root and URLs; then a blocking dictionary
     * download whose result is ignored.
     */
    protected void init() {
        Log.e("K", "K https://stations.example, en_IE");
        sharedPreferences = context.getSharedPreferences("radio.sheredprefs", Context.MODE_MULTI_PROCESS);
        // A JVM system property can override the server root; without it the built-in default is
        // used.
        NetworkManager.REFERER = System.getProperty("radio.server", "https://stations.example");
        // Dots become underscores before the scheme is stripped, so a host of the form a.b turns
        // into a_b.
        NetworkManager.BASE_PATH = "https://stations.example".replace(".", "_").replace("https://", "");
        this.BASE_URL = NetworkManager.REFERER + "/radio-api";

        loadDataFromNetwork(new Callback<Boolean>() {
            @Override
            public void handle(Boolean object) {

            }
        });
    }

    /**
     * Defaults to a network fetch, which falls back to the cached copy on failure.
     */
    public void getRadioStations(Callback2<List<RadioStation>, List<NotificationPopup>> callback) {
        getRadioStations(callback, false);
    }

    /**
     * Fetches the station list over the network and caches the raw JSON in the .data file, or
     * reads that cache when fromCache is true. An empty radio list, a parse error or an IO error
     * also ends in the cache path, so the callback gets data whenever anything was cached before.
     * A null fromCache unboxes inside the try and so takes the cache path too.
     */
    public void getRadioStations(Callback2<List<RadioStation>, List<NotificationPopup>> callback, Boolean fromCache) {
        try {
            if (!fromCache) {
                // The time is sent only to the hour in Budapest time, so two requests in the same
                // hour send the same value.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH");
                formatter.setTimeZone(TimeZone.getTimeZone("Europe/Budapest"));
                Date now = new Date();

                String url = this.BASE_URL + RADIO_STATIONS;

                FormBody.Builder formBody = new FormBody.Builder().add("ver", "andr1355");
                formBody.add("sec-key", Util.generateApiKey());

                formBody.add("time", formatter.format(now));

                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder = createRequestAuthHeaders(requestBuilder);

                Request request = requestBuilder
                        .url(url)
                        .post(formBody.build())
                        .build();

                Response response = client.newCall(request).execute();
                String responseJson = response.body().string();

                RadioStationResponse data = new JSONParser().readValue(responseJson, RadioStationResponse.class);

                // An empty list from the server is treated as a failure, so it never overwrites a
                // good cache.
                if (data.getRadios().isEmpty()) {
                    getRadioStationsFromCache(callback);
                } else {
                    List<NotificationPopup> notificationList = new ArrayList<NotificationPopup>();
                    if (!data.getNotipopups().isEmpty()) {
                        notificationList = data.getNotipopups();
                    }
                    // The file is written before the callback runs, so getAppConfigFromCache and
                    // later cache reads see this response.
                    this.saveFile(responseJson, this.context.getFilesDir().getAbsolutePath() + "/" + ".data");
                    callback.handle(data.getRadios(), notificationList);
                }
            } else {
                getRadioStationsFromCache(callback);
            }
        } catch (Exception e) {
            getRadioStationsFromCache(callback);
        }
    }

    /**
     * Reads the station list from the cached .data file. Notifications are never replayed from the
     * cache, so the second list is always empty. With no file, an empty file or unparsable JSON,
     * the callback gets an empty station list; parse errors are also posted through
     * sendLogToAdmin.
     */
    public void getRadioStationsFromCache(Callback2<List<RadioStation>, List<NotificationPopup>> callback) {
        RadioStationResponse radioData = null;
        // A bare name has no "/." in it, so readFile resolves it against the app's files
        // directory, which is where getRadioStations saved it.
        String radioJson = this.readFile(".data");
        try {
            if(Util.NotNullOrEmpty(radioJson)) {
                radioData = new JSONParser().readValue(radioJson, RadioStationResponse.class);
            }
        } catch (Exception ex) {
            sendLogToAdmin(ex);
        }
        List<NotificationPopup> notificationList = new ArrayList();
        if (radioData != null) {
            callback.handle(radioData.getRadios(), notificationList);
            return;
        }
        callback.handle(Collections.emptyList(), notificationList);
    }

    /**
     * Returns the config part of the cached station response, or a default AppConfig when there is
     * no cache or it cannot be parsed.
     */
    public AppConfig getAppConfigFromCache() {
        RadioStationResponse radioData = null;
        String radioJson = this.readFile(".data");
        try {
            if(Util.NotNullOrEmpty(radioJson)) {
                radioData = new JSONParser().readValue(radioJson, RadioStationResponse.class);
            }
        } catch (Exception ex) {
            sendLogToAdmin(ex);
        }
        AppConfig config = new AppConfig();
        if (radioData != null) {
            return radioData.getAppconfig();
        }
        return config;
    }

    /**
     * Static twin of the method above for callers that have only a Context. It logs parse errors
     * locally rather than posting them, so it needs no initialized instance.
     */
    public static AppConfig getAppConfigFromCache(Context context) {
        RadioStationResponse radioData = null;
        String radioJson = readFile(context, ".data");
        try {
            if(Util.NotNullOrEmpty(radioJson)) {
                radioData = new JSONParser().readValue(radioJson, RadioStationResponse.class);
            }
        } catch (Exception ex) {
            Log.e("AppConfig", ex.getMessage());
        }
        AppConfig config = new AppConfig();
        if (radioData != null) {
            return radioData.getAppconfig();
        }
        return config;
    }


    /**
     * Asks for the current song list: with no date, a GET is made to the station's path.
     */
    public void songs(RadioStation station, StreamServer streamServer, Callback<List<SongDetails>> callback) {
        songs(station, streamServer, null, null, callback);
    }

    /**
     * Loads a station's song list. Without a date it does a GET to the song path plus the station
     * url name and, if the server hash is not empty, the hash. With a date it does a POST with
     * rid, hash and the formatted date. It only makes a request when the station and server are
     * present and st_id and r_yvideo parse to non-zero integers; otherwise, or on any exception,
     * the callback gets an empty list.
     */
    public void songs(RadioStation station, StreamServer streamServer, Date date, String rs_id, Callback<List<SongDetails>> callback) {
        MyLog.addMessage("GET SONGS!");
        try {
            // A non-numeric st_id or r_yvideo makes parseInt throw, and the catch then reports an
            // empty list.
            if (station != null && Integer.parseInt(station.getSt_id()) != 0 && Integer.parseInt(station.getR_yvideo()) != 0 && streamServer != null) {
                String rsuHash = streamServer.getRsu_hash();

                Request request;
                String url = NetworkManager.REFERER + RADIO_SONG;
                if (date == null) {
                    // With hash "" the URL ends at the url name; with hash h it ends at the url
                    // name followed by /h.
                    url = url + "/" + station.getR_urlname() + (!rsuHash.equals("") ? "/" + rsuHash : "");
                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder = createRequestAuthHeaders(requestBuilder);

                    request = requestBuilder
                            .url(url)
                            .get()
                            .build();
                } else {
                    SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
                    Date now = new Date();

                    FormBody.Builder formBody = new FormBody.Builder().add("rid", station.getRid())
                            .add("hash", rsuHash)
                            .add("date", this.simpleDateFormat.format(date));
                    // A dated request needs a non-null rs_id: a non-empty one is posted as rs_id
                    // on the bare song path; an empty one with a date on today's calendar day
                    // (default time zone) switches to the station-specific path; any other day
                    // keeps the bare path.
                    if (!rs_id.equals("")) {
                        formBody.add("rs_id", rs_id);
                    } else if (df.format(now).equals(df.format(date))) {
                        url = url + "/" + station.getR_urlname() + (!rsuHash.equals("") ? "/" + rsuHash : "");
                    }

                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder = createRequestAuthHeaders(requestBuilder);

                    request = requestBuilder
                            .url(url)
                            .post(formBody.build())
                            .build();
                }

                Response response = this.client.newCall(request).execute();
                String responseJson = response.body().string();
                SongDetails[] streamDatas = new JSONParser().readValue(responseJson, SongDetails[].class);
                if (streamDatas.length > 0) {
                    // A modifiable LinkedList is passed on success, while the empty results are
                    // immutable lists.
                    callback.handle(new LinkedList(Arrays.asList(streamDatas)));
                } else {
                    callback.handle(Collections.emptyList());
                }
            } else {
                callback.handle(Collections.emptyList());
            }
        } catch (Exception e) {
            Log.e("KL", "Not isset currentSong function!", e);
            callback.handle(Collections.emptyList());
        }
    }

    /**
     * Requests the podcast archive of a station, optionally filtered by date and by pro_id, which
     * is sent as the "to" field. Stations whose archive flag is not 1 skip the request through the
     * thrown exception and get an empty list. A non-empty result is also stored on the station.
     */
    public void getPodcasts(RadioStation station, Date date, String pro_id, Callback<List<PodcastDetails>> callback) {
        try {
            if (station.getArchiveOn() != 1) {
                throw new Exception("Not isset currentSong function!");
            }

            String url = this.BASE_URL + RADIO_PODCAST;
            FormBody.Builder formBody = new FormBody.Builder().add("rid", station.getRid());
            formBody.add("sec-key", Util.generateApiKey());
            if (date != null) {
                formBody.add("date", this.simpleDateFormat.format(date));
            }
            if (pro_id != null) {
                formBody.add("to", pro_id);
            }

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder = createRequestAuthHeaders(requestBuilder);

            Request request = requestBuilder
                    .url(url)
                    .post(formBody.build())
                    .build();

            Response response = this.client.newCall(request).execute();
            String responseJson = response.body().string();
            PodcastDetails[] streamDatas = new JSONParser().readValue(responseJson, PodcastDetails[].class);
            if (streamDatas == null || streamDatas.length <= 0) {
                callback.handle(Collections.emptyList());
            } else {
                // The station and the callback receive two separate LinkedLists, so changing one
                // does not change the other.
                station.setPodcasts(new LinkedList(Arrays.asList(streamDatas)));
                callback.handle(new LinkedList(Arrays.asList(streamDatas)));
            }
        } catch (Exception e) {
            Log.e("K", "Podcast getter ERR: ", e);
            callback.handle(Collections.emptyList());
        }
    }

    /**
     * Fetches webcam data for the station's url name; on any IO or parse error the callback gets
     * null.
     */
    public void getWebcam(RadioStation station, final Callback<WebcamData> callback) {
        String url = NetworkManager.REFERER + "/get-webcam/"+station.getR_urlname();
        // The request is built before the try, so a null station throws to the caller instead of
        // reaching the callback.
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder = createRequestAuthHeaders(requestBuilder);

        Request request = requestBuilder
                .url(url)
                .get()
                .build();

        try {
            Response response = this.client.newCall(request).execute();
            String responseJson = response.body().string();
            WebcamData data = new JSONParser().readValue(responseJson, WebcamData.class);
            callback.handle(data);
        } catch (Exception e) {
            callback.handle(null);
        }
    }

    /**
     * Posts the rsid with a fresh API key and passes the parsed lyrics, or null on any error.
     */
    public void getLyrics(String rsid, final Callback<LyricsResponse> callback) {
        String url = this.BASE_URL + LYRICS;
        FormBody.Builder formBody = new FormBody.Builder().add("sec-key", Util.generateApiKey()).add("rsid", rsid);

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder = createRequestAuthHeaders(requestBuilder);

        Request request = requestBuilder
                .url(url)
                .post(formBody.build())
                .build();

        try {
            Response response = this.client.newCall(request).execute();
            String responseJson = response.body().string();
            LyricsResponse data = new JSONParser().readValue(responseJson, LyricsResponse.class);
            callback.handle(data);
        } catch (Exception e) {
            callback.handle(null);
        }
    }

    /**
     * Posts the station rid and the server rsu_id. Only a response with status 1 passes its data
     * to the callback; any other status, a parse failure or an IO error gives null.
     */
    public void getShazam(RadioStation station, StreamServer server, final Callback<ShazamData> callback) {
        String url = this.BASE_URL + SHAZAM;
        FormBody.Builder formBody = new FormBody.Builder().add("sec-key", Util.generateApiKey())
                .add("rid", station.getRid())
                .add("rsu_id", server.getRsu_id());


        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder = createRequestAuthHeaders(requestBuilder);

        Request request = requestBuilder
                .url(url)
                .post(formBody.build())
                .build();

        try {
            Response response = this.client.newCall(request).execute();
            String responseJson = response.body().string();
            ShazamResponse data = new JSONParser().readValue(responseJson, ShazamResponse.class);
            if (data.getStatus() == 1) {
                callback.handle(data.getData());
            } else {
                callback.handle(null);
            }
        } catch (Exception e) {
            callback.handle(null);
        }
    }


    /**
     * Fetches a map of now-playing data for all stations in one GET, passed on as the generic map
     * the parser builds. A blank body, an empty map or an IOException gives an immutable empty
     * map.
     */
    public void getNowPlaying(final Callback<Map<String, Map<String, Object>>> callback) {
        String url = this.BASE_URL + RADIO_SONG_LIST;

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder = createRequestAuthHeaders(requestBuilder);

        Request request = requestBuilder
                .url(url)
                .get()
                .build();

        try {
            Response response = this.client.newCall(request).execute();
            String responseJson = response.body().string();
            if (responseJson != null && !responseJson.equals("")) {
                Map<String, Map<String, Object>> data = new JSONParser().readValue(responseJson, Map.class);
                if (data != null && data.size() > 0) {
                    callback.handle(data);
                } else {
                    callback.handle(Collections.<String, Map<String, Object>>emptyMap());
                }
            } else {
                callback.handle(Collections.<String, Map<String, Object>>emptyMap());
            }
        } catch (IOException e) {
            callback.handle(Collections.<String, Map<String, Object>>emptyMap());
        }
    }

    /**
     * Posts rid, the day and type 1 to the program-guide path and passes the parsed programs. A
     * null station or date throws inside the try, so it yields an empty list, as do a blank body
     * or an IO error.
     */
    public void getPrograms(RadioStation station, Date date, Callback<List<RadioProgram>> callback) {
        MyLog.addMessage("GET Programs!");
        try {
            FormBody formBody = new FormBody.Builder().add("rid", station.getRid()).add("date", this.simpleDateFormat.format(date)).add("type", "1").build();

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder = createRequestAuthHeaders(requestBuilder);


            Request request = requestBuilder
                    .url(NetworkManager.REFERER + RADIO_PROGRAM)
                    .post(formBody)
                    .build();

            Response response = this.client.newCall(request).execute();
            String responseJson = response.body().string();
            if (responseJson != null && !responseJson.equals("")) {
                RadioProgram[] streamDatas = new JSONParser().readValue(responseJson, RadioProgram[].class);
                if (streamDatas.length > 0) {
                    callback.handle(new LinkedList(Arrays.asList(streamDatas)));
                } else {
                    callback.handle(Collections.emptyList());
                }
            } else {
                callback.handle(Collections.emptyList());
            }
        } catch (Exception e) {
            callback.handle(Collections.emptyList());
        }
    }

    /**
     * Adds the headers shared by most requests. The Cookie always holds s=1 and also holds
     * mor-token once saveUser has stored a token. It reads shared preferences, so init must have
     * run.
     */
    private Request.Builder createRequestAuthHeaders(Request.Builder requestBuilder) {
        requestBuilder.addHeader("Referer", NetworkManager.REFERER);
        requestBuilder.addHeader("x-requested-with", "XMLHttpRequest");
        if (getToken() != null) {
            requestBuilder.addHeader("Cookie", "s=1;mor-token="+ getToken());
        } else {
            requestBuilder.addHeader("Cookie", "s=1");
        }
        return requestBuilder;
    }

    /**
     * Sends the message and ignores the outcome.
     */
    public void sendEmail(String subject) {
        sendEmail(subject, new Callback<Boolean>() {
            @Override
            public void handle(Boolean object) {

            }
        });
    }

    /**
     * Posts the given text as the msg field under a fixed subject. The callback receives null both
     * on success and on failure, so it can only signal completion.
     */
    public void sendEmail(String subject, final Callback<Boolean> callback) {
        String url = this.BASE_URL + EMAIL;

        FormBody formBody = new FormBody.Builder().add("subject", "app subject: Andorid|en_IE|spec|1355")
                .add("sec-key", Util.generateApiKey())
                .add("ver", "andr1355")
                .add("msg", subject).build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder = createRequestAuthHeaders(requestBuilder);

        Request request = requestBuilder
                .url(url)
                .post(formBody)
                .build();


        try {
            Response response = this.client.newCall(request).execute();
            callback.handle(null);
            Log.e("E", "EMAIL: " + response.toString());
        } catch (final Exception e) {
            Log.e("VERSION", "error", e);
            callback.handle(null);
        }
    }

    /**
     * Posts the login data to the auth path and passes the parsed UserResponse, or null. Building
     * the form runs inside its own try, so a missing required field reports null before any
     * request is made. Token and oauth secret default to empty strings, the subscription and
     * favourite lists go as Gson JSON, and booleans go as "1" or "0". The token is not stored
     * here; that is saveUser's job.
     */
    public void authenticate(AuthBody authBody, final Callback<UserResponse> callback) {
        FormBody formBody = null;
        try {
            formBody = new FormBody.Builder()
                    .add("info[email]", authBody.getEmail())
                    .add("info[first_name]", authBody.getFirst_name())
                    .add("info[last_name]", authBody.getLast_name())
                    .add("info[provider]", authBody.getProvider())
                    .add("info[source]", authBody.getSource())
                    .add("info[token]", authBody.getToken() != null ? authBody.getToken() : "")
                    .add("info[oauthTokenSecret]", authBody.getOauthTokenSecret() != null ? authBody.getOauthTokenSecret() : "")
                    .add("info[uuid]", authBody.getUuid())
                    .add("info[subcription]", new Gson().toJson(authBody.getSubInfo()))
                    .add("info[fav]", new Gson().toJson(authBody.getFav()))
                    .add("info[fav-on]", authBody.isFavSelected() ? "1" : "0")
                    .add("info[order]", String.valueOf(authBody.getOrder()))
                    .add("info[squality-on]", !authBody.isSquality_on() ? "0" : "1")
                    .add("ver", "andr1355")
                    .build();
        } catch (Exception e) {
            MyLog.addMessage("authenticate ERR", e);
            callback.handle(null);
            return;
        }
        Log.d("fav list : ", new Gson().toJson(authBody.getFav()));

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder = createRequestAuthHeaders(requestBuilder);

        Request request = requestBuilder
                .url(NetworkManager.REFERER + USER_AUTH)
                .post(formBody)
                .build();

        try {
            String responseJson = client.newCall(request).execute().body().string();
            Log.d("LoginResponse", responseJson);
            if (responseJson != null && (!responseJson.equals(""))) {
                // This response is parsed with Gson, not JSONParser, unlike the data endpoints
                // above.
                UserResponse data = new Gson().fromJson(responseJson, UserResponse.class);
                callback.handle(data);
            } else {
                callback.handle(null);
            }
        } catch (Exception e) {
            callback.handle(null);
        }
    }

    /**
     * Sends a like (1) or dislike (0) for a song, posting the rsid in the rid field. The callback
     * may be null; it gets true whenever the request completes, whatever the HTTP status, and
     * false only on an IOException.
     */
    public void voteSong(String rsid, boolean vote, String name, Callback<Boolean> callback) {
        FormBody formBody = new FormBody.Builder()
                .add("rid", rsid)
                .add("vote", vote ? "1" : "0")
                .add("name", name)
                .add("sec-key", Util.generateApiKey())
                .build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder = createRequestAuthHeaders(requestBuilder);

        Request request = requestBuilder
                .url(NetworkManager.REFERER + VOTE_LOVE)
                .post(formBody)
                .build();

        try {
            Response response = client.newCall(request).execute();
            response.close();
            if (callback != null) {
                callback.handle(true);
            }
        } catch (IOException e) {
            if (callback != null) {
                callback.handle(false);
            }
            e.printStackTrace();
        }
    }

    /**
     * Sends the device id and subscription info to the sync path, but only when a token is stored.
     * Without one nothing is sent and the callback is never called, so callers must not wait on
     * it. An empty body or any error gives null, and a null callback is allowed.
     */
    public void syncSettings(String deviceId, SubInfo subInfo, final Callback<UserResponse> callback) {
        if (getToken() != null) {
            FormBody formBody = new FormBody.Builder().add("info[uuid]", deviceId)
                    .add("info[subcription]", new Gson().toJson(subInfo))
                    .add("info[source]", "a")
                    .build();

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder = createRequestAuthHeaders(requestBuilder);

            Request request = requestBuilder
                    .url(NetworkManager.REFERER + USER_SYNC)
                    .post(formBody)
                    .build();

            try {
                String responseJson = this.client.newCall(request).execute().body().string();
                Log.d("SettingsResponse", responseJson);
                if(callback != null) {
                    if (!responseJson.equals("")) {
                        UserResponse data = new Gson().fromJson(responseJson, UserResponse.class);
                        callback.handle(data);
                    } else {
                        callback.handle(null);
                    }
                }
            } catch (Exception e) {
                if (callback != null) {
                    callback.handle(null);
                }
            }
        }
    }
    /**
     * Variant that also sends the rid to the extra sync path, with no token check and no callback.
     * The result is only logged, and failures are posted through sendLogToAdmin.
     */
    public void syncSettings(String deviceId, SubInfo subInfo, String rid) {
         FormBody formBody = new FormBody.Builder().add("info[uuid]", deviceId)
                    .add("info[subcription]", new Gson().toJson(subInfo))
                    .add("info[source]", "a")
                    .add("info[rid]", rid)
                    .build();

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder = createRequestAuthHeaders(requestBuilder);

            Request request = requestBuilder
                    .url(NetworkManager.REFERER + USER_SYNC_EXTRA)
                    .post(formBody)
                    .build();

             try {
                 String responseJson = this.client.newCall(request).execute().body().string();
                 Log.d("SettingsResponse", responseJson);
                 if (!responseJson.equals("")) {
                     UserResponse data = new Gson().fromJson(responseJson, UserResponse.class);
                 }
             } catch (Exception e) {
                sendLogToAdmin(e);
             }
    }

    /**
     * Posts each map entry as a form field, e.g. {"a":"1"} is sent as a=1. It acts only when a
     * token is stored, otherwise the callback is not called. It reports true once the request
     * completes and false on an IOException.
     */
    public void saveSetting(Map<String, String> settings, Callback<Boolean> callback) {
        if (getToken() != null) {
            FormBody.Builder formBuilder = new FormBody.Builder();

            for (String key : settings.keySet()) {
                formBuilder.add(key, settings.get(key));
            }

            FormBody formBody = formBuilder.build();

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder = createRequestAuthHeaders(requestBuilder);

            Request request = requestBuilder
                    .url(NetworkManager.REFERER + USER_SETTING_SAVE)
                    .post(formBody)
                    .build();
            try {
                client.newCall(request).execute();
                if (callback != null) {
                    callback.handle(true);
                }
            } catch (IOException e) {
                if (callback != null) {
                    callback.handle(false);
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports the exception with no extra message.
     */
    public void sendLogToAdmin(Exception lastException) {
        sendLogToAdmin(lastException, "");
    }

    /**
     * Posts an error report from a new background thread, so it returns at once and can be called
     * from any thread. The message has a fixed header, the extra text and, when an exception is
     * given, its full stack trace. Both failure layers only log, so a failed report never reaches
     * the caller.
     */
    public void sendLogToAdmin(final Exception lastException, final String extraMsg) {
        final Thread fbThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = NetworkManager.this.BASE_URL + EMAIL;
                    String logs = "app subject: Andorid|en_IE|spec|1355" + "\r\nextraMsg ->" + extraMsg + "\r\n";

                    if (lastException != null) {
                        final StringWriter stringWriter = new StringWriter();
                        final PrintWriter printWriter = new PrintWriter(stringWriter);
                        lastException.printStackTrace(printWriter);
                        final String stacktrace = stringWriter.toString();
                        printWriter.close();
                        logs += stacktrace;
                    }

                    Log.e("K", "NM MANAGER: " + logs);

                    FormBody formBody = new FormBody.Builder().add("subject", "APP ERR")
                            .add("sec-key", Util.generateApiKey())
                            .add("isDebug", String.valueOf(false))
                            .add("ver", "andr1355")
                            .add("msg", logs)
                            .build();

                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder = createRequestAuthHeaders(requestBuilder);

                    Request request = requestBuilder
                            .url(url)
                            .post(formBody)
                            .build();

                    try {
                        Response response = NetworkManager.this.client.newCall(request).execute();
                        String responseJson = response.body().string();
                        Log.e("K", "sendLogToAdmin Response - " + responseJson);
                    } catch (final Exception e) {
                        Log.e("VERSION", "error" + e.toString());
                    }
                } catch (final Exception e) {
                    Log.e("sendLogToAdmin ERR", e.toString());
                }
            }
        });
        fbThread.start();
    }

    /**
     * Downloads the localization dictionary and writes the raw body to the .dictionary file that
     * getLocalized reads. This request gets no auth headers. The callback gets null on success and
     * on failure alike, and a failure leaves any earlier file in place.
     */
    public void loadDataFromNetwork(final Callback<Boolean> callback) {
        String url = this.BASE_URL + DICTIONARY;
        FormBody formBody = new FormBody.Builder().add("sec-key", Util.generateApiKey()).build();

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        try {
            Response response = this.client.newCall(request).execute();
            String responseJson = response.body().string();
            this.saveFile(responseJson, this.context.getFilesDir().getAbsolutePath() + "/" + ".dictionary");
            callback.handle(null);
        } catch (final Exception e) {
            Log.d("VERSION", "error", e);
            callback.handle(null);
        }
    }

    public void saveNewFile(String content, String fileName) {
    }

    public String getLocalized(String key) {
        return getLocalized(key, null);
    }

    /**
     * Looks up the key in the cached dictionary and takes its text for LANG, then applies each
     * replacer as a plain substring replace. For example, text "{n} songs" with {"{n}": "5"} gives
     * "5 songs". The file is read and parsed on every call. A missing file, bad JSON or unknown
     * key makes it return the key itself.
     */
    public String getLocalized(String key, Map<String, String> replacers) {
        try {
            String radioJson = this.readFile(".dictionary");
            DictionaryData dictData = new JSONParser().readValue(radioJson, DictionaryData.class);
            String ret = ((Map) dictData.getDictionary().get(key)).get(LANG).toString();
            if (replacers != null) {
                for (Map.Entry<String, String> entry : replacers.entrySet()) {
                    ret = ret.replace(entry.getKey(), entry.getValue());
                }
            }
            return ret;
        } catch (Exception e) {
            return key;
        }
    }

    /**
     * Reads a whole text file, adding '\n' after each line, so the result ends in a newline when
     * the file has content. A name containing "/." is used as a path, so files-dir + "/.data" and
     * ".data" open the same file. A missing file gives "", and a read error gives whatever was
     * read before it.
     */
    public String readFile(String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            BufferedReader br;
            String filename;
            if (fileName.indexOf("/.") > -1) {
                filename = fileName;
            } else {
                filename = this.context.getFilesDir().getAbsolutePath() + "/" + fileName;
            }
            File file = new File(filename);

            if (file.exists()) {
                br = new BufferedReader(new FileReader(file));
                while (true) {
                    String line = br.readLine();
                    if (line == null) {
                        break;
                    }
                    stringBuilder.append(line);
                    stringBuilder.append('\n');
                }
                br.close();
            } else {
                return "";
            }
        } catch (final Exception e) {
            Log.e("K", "READ FILE FAIL! (" + fileName + "), C: " + context + ", " + e.toString());
        }
        return stringBuilder.toString();
    }

    /**
     * Static copy of readFile that takes the Context as a parameter, for use without an
     * initialized instance.
     */
    public static String readFile(Context context, String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            BufferedReader br;
            String filename;
            if (fileName.indexOf("/.") > -1) {
                filename = fileName;
            } else {
                filename = context.getFilesDir().getAbsolutePath() + "/" + fileName;
            }
            File file = new File(filename);

            if (file.exists()) {
                br = new BufferedReader(new FileReader(file));
                while (true) {
                    String line = br.readLine();
                    if (line == null) {
                        break;
                    }
                    stringBuilder.append(line);
                    stringBuilder.append('\n');
                }
                br.close();
            } else {
                return "";
            }
        } catch (final Exception e) {
            Log.e("K", "READ FILE FAIL! (" + fileName + "), C: " + context + ", " + e.toString());
        }
        return stringBuilder.toString();
    }

    /**
     * Overwrites the file at the full path given; errors are only printed, so callers cannot tell
     * whether the write worked.
     */
    public void saveFile(String value, String filePath) {
        FileWriter writer = null;
        try {
            writer = new FileWriter(filePath);
            writer.write(value);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return;
    }

    /**
     * Does a plain GET with no auth headers and hands the response headers to the callback. On any
     * error the callback is not called.
     */
    public void getMediaMetaDataHeader(String url, Callback<Headers> callback) {
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        try {
            Response response = client.newCall(request).execute();
            callback.handle(response.headers());
        } catch (Exception e) {
            Log.e("k", "ERR: ", e);
        }
    }

    public String getIpAddress() {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
    }

    /**
     * Generate hash Sha512.
     *
     */
    public static String generateSha512(String passwordToHash) {
        // Returns 128 lowercase hex characters, or null if the SHA-512 digest is unavailable; the
        // input is encoded with the platform's default charset.
        String generatedPassword = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-512");
            byte[] bytes = md.digest(passwordToHash.getBytes());
            StringBuilder sb = new StringBuilder();
            for(int i=0; i< bytes.length ;i++)
            {
                // Adding 0x100 forces three hex digits, and dropping the first keeps two, so byte
                // 0x0A becomes 0x10A, then "10a", then "0a".
                sb.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
            }
            generatedPassword = sb.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        return generatedPassword;
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the string, or "" if the algorithm is
     * unavailable.
     */
    public static String md5(String s)
    {
        try
        {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());

            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();

            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                // toHexString drops leading zeros, so byte 0x0A gives "a", which is padded to
                // "0a".
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }

            return hexString.toString();
        }
        catch(NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }

        return "";

    }

    /**
     * Opened in init; every method that reads the token or the podcast state depends on it.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Stores the user JSON, then derives the auth token. The token is the SHA-512 hex of the salt,
     * email, "-" and last-login value, followed by "a", the user id, "c" and the MD5 hex of the
     * uuid. For user id 42 that is 128 hex characters, then "a42c", then 32 more. A new last-login
     * value therefore yields a new token.
     */
    public void saveUser(UserResponse userResponse, String uuid) {
        sharedPreferences.edit().putString(USER_KEY, new Gson().toJson(userResponse)).apply();

        String key = "TOKEN_SALT_PLACEHOLDER";

        String token = generateSha512(key + userResponse.getUser().getU_email() + "-" + userResponse.getUser().getU_last_login());

        token +=  "a"+userResponse.getUser().getU_id()+ "c"+ md5(uuid);

        sharedPreferences.edit().putString("TOKEN", token).apply();

    }

    /**
     * Returns null until saveUser has run; several methods use that null to skip the request.
     */
    private String getToken() {
        return sharedPreferences.getString("TOKEN", null);
    }

    /**
     * Keeps one saved position for the last podcast, replacing any earlier one. A time of 0 is
     * ignored, so the previous saved state stays.
     */
    public void saveLastPodcastState(String podcastId, long time) {
        PodcastState podState = new PodcastState(podcastId, time);
        if(time == 0) {
            return;
        }

        sharedPreferences.edit().putString(PODCAST_STATE_KEY, new Gson().toJson(podState)).apply();
        Log.d("PodState", "Saved: " + podcastId+" time: "+time);
    }

    /**
     * Returns the saved podcast position, or null if none has been saved.
     */
    public PodcastState getLastPodCastState() {
        String podcastLastState = sharedPreferences.getString(PODCAST_STATE_KEY, null);
        if(podcastLastState != null) {
            PodcastState podState = new Gson().fromJson(podcastLastState, PodcastState.class);
            Log.d("PodState", "Loaded :" + podState.getPodcastId()+" time: "+podState.getPodcastTime());

            return podState;
        }
        return null;
    }

    /**
     * Static lookup for callers with only a Context; it has no replacers, and it returns the key
     * on any failure, just like getLocalized.
     */
    public static String getLocalizedString(Context context, String key) {
        try {

            String radioJson = readFile(context, ".dictionary");
            DictionaryData dictData = new JSONParser().readValue(radioJson, DictionaryData.class);

            return ((Map) dictData.getDictionary().get(key)).get(LANG).toString();
        } catch (Exception ex) {
            return key;
        }
    }
}
