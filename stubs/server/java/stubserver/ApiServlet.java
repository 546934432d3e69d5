/*
 * Stands in for the app's own radio server (https://stations.example: /radio-api/*, /get-song,
 * /get-radio-program-guide, /get-webcam, /user/method/*, /love-hate/vote) and its stream, podcast
 * and image hosts, which cannot be had here. Every answer is computed from the data folder, the
 * clock, the request (station, date, paging id, token) and the kept state; see server-notes.
 * Strings in the data may hold {BASE}, replaced by this server's own address when served.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import stubserver.RadioData.Broadcast;
import stubserver.RadioData.Play;
import stubserver.RadioData.Station;

final class ApiServlet extends HttpServlet {
    private static final Pattern TOKEN = Pattern.compile("^([0-9a-f]{128})a(\\d+)c([0-9a-f]{32})$");
    private static final Pattern FAV = Pattern.compile("^fav\\[(\\d+)]$");
    private static final String[] FLAGS = {"order", "fav-on", "squality-on", "load-last"};
    private static final int SONG_PAGE = 100;
    private static final int PODCAST_PAGE = 10;

    private final RadioData data;
    private final ServerState state;

    ApiServlet(RadioData data, ServerState state) {
        this.data = data;
        this.state = state;
    }

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        req.setCharacterEncoding("UTF-8");
        String path = req.getRequestURI();
        String[] parts = path.substring(1).split("/");
        boolean post = "POST".equals(req.getMethod());
        long now = System.currentTimeMillis() / 1000;
        try {
            switch (path) {
                case "/radio-api/get-radios": json(req, resp, 200, radios(req, now)); return;
                case "/radio-api/get-dictionary": json(req, resp, 200, dictionary(req)); return;
                case "/radio-api/get-radio-list-songs": json(req, resp, 200, nowPlaying(now)); return;
                case "/radio-api/get-podcasts": json(req, resp, 200, podcasts(req, now)); return;
                case "/radio-api/my-lyrics": lyrics(req, resp); return;
                case "/radio-api/my-shazam": json(req, resp, 200, shazam(req, now)); return;
                case "/radio-api/send-email": json(req, resp, 200, email(req)); return;
                case "/get-radio-program-guide": json(req, resp, 200, programs(req)); return;
                case "/user/method/auth": json(req, resp, 200, auth(req)); return;
                case "/user/method/sync-app": json(req, resp, 200, userResponse(userOf(req))); return;
                case "/user/method/sync-app-extra": json(req, resp, 200, syncExtra(req)); return;
                case "/user/method/save-settings": saveSettings(req, resp); return;
                case "/love-hate/vote": json(req, resp, 200, vote(req)); return;
                default: break;
            }
            if (parts[0].equals("get-song") && parts.length <= 3) {
                json(req, resp, 200, post ? songsOfDate(req, parts, now) : songsNow(parts, now));
            } else if (parts[0].equals("get-webcam") && parts.length == 2) {
                webcam(parts[1], req, resp);
            } else if (parts[0].equals("live") && parts.length == 3) {
                live(path, parts, resp);
            } else if (parts[0].equals("hls") && parts.length == 4) {
                hls(path, parts, resp);
            } else if (parts[0].equals("podcast") && parts.length == 2 && parts[1].endsWith(".wav")) {
                podcastAudio(parts[1].substring(0, parts[1].length() - 4), req, resp);
            } else if ((parts[0].equals("images") || parts[0].equals("pages")) && parts.length == 2) {
                file(parts[0], parts[1], req, resp);
            } else {
                resp.sendError(404);
            }
        } catch (Forbidden e) {
            json(req, resp, 403, "{\"status\":0,\"error\":\"" + e.getMessage() + "\"}");
        }
    }

    // ---- stations, dictionary, now playing

    private String radios(HttpServletRequest req, long now) throws Forbidden {
        checkSecKey(req);
        ObjectNode out = RadioData.JSON.createObjectNode();
        ObjectNode config = data.config.get("appconfig").deepCopy();
        config.put("socket-port", req.getLocalPort());
        out.set("appconfig", config);
        ArrayNode radios = out.putArray("radios");
        for (Station s : data.stations) {
            ObjectNode r = s.radio().deepCopy();
            r.put("r_listen", r.path("r_listen").asInt() + state.listens(s.rid));
            r.set("actProgram", data.actProgram(s, now));
            r.set("actSchedule", data.actSchedule(s, now));
            radios.add(r);
        }
        out.set("notipopups", data.notipopups);
        return out.toString();
    }

    private String dictionary(HttpServletRequest req) throws Forbidden {
        checkSecKey(req);
        ObjectNode dict = RadioData.JSON.createObjectNode();
        data.dictionary.fields().forEachRemaining(lang -> lang.getValue().fields().forEachRemaining(
                text -> dict.with(text.getKey()).put(lang.getKey(), text.getValue().asText())));
        ObjectNode out = RadioData.JSON.createObjectNode();
        out.set("dictionary", dict);
        return out.toString();
    }

    private String nowPlaying(long now) {
        ObjectNode out = RadioData.JSON.createObjectNode();
        for (Station s : data.stations) out.set(s.rid, data.actProgram(s, now));
        return out.toString();
    }

    // ---- songs

    /** GET /get-song/{urlname}[/{hash}]: the song on air and the nine before it, newest first. */
    private String songsNow(String[] parts, long now) {
        ArrayNode out = data.array();
        Station s = parts.length > 1 ? data.byUrlname(parts[1]) : null;
        Play p = s == null ? null : s.playAt(now);
        for (long n = p == null ? -1 : p.number; n >= 0 && out.size() < 10; n--) {
            out.add(data.songJson(s.play(n), now));
        }
        return out.toString();
    }

    /**
     * POST /get-song with rid, hash, date[, rs_id]: the songs of that date up to now, newest first;
     * with rs_id the page of songs before that one (continuing into the day before).
     */
    private String songsOfDate(HttpServletRequest req, String[] parts, long now) {
        ArrayNode out = data.array();
        Station s = data.byRid(param(req, "rid"));
        if (s == null && parts.length > 1) s = data.byUrlname(parts[1]);
        if (s == null || !s.hasSongs()) return out.toString();
        String rsId = param(req, "rs_id");
        long first;
        LocalDate day;
        if (!rsId.isEmpty()) {
            Play from = s.playOf(rsId);
            if (from == null || from.number == 0 || from.start > now) return out.toString();
            first = from.number - 1;
            day = data.time(s.play(first).start).toLocalDate();
        } else {
            try {
                day = LocalDate.parse(param(req, "date"));
            } catch (RuntimeException e) {
                return out.toString();
            }
            long end = Math.min(now, day.plusDays(1).atStartOfDay(data.zone).toEpochSecond() - 1);
            Play last = s.playAt(end);
            if (last == null || !data.time(last.start).toLocalDate().equals(day)) return out.toString();
            first = last.number;
        }
        for (long n = first; n >= 0 && out.size() < SONG_PAGE; n--) {
            Play p = s.play(n);
            if (!data.time(p.start).toLocalDate().equals(day)) break;
            out.add(data.songJson(p, now));
        }
        return out.toString();
    }

    // ---- programme guide, podcasts, webcam, lyrics, song recognition

    private String programs(HttpServletRequest req) {
        ArrayNode out = data.array();
        Station s = data.byRid(param(req, "rid"));
        LocalDate day;
        try {
            day = LocalDate.parse(param(req, "date"));
        } catch (RuntimeException e) {
            return out.toString();
        }
        if (s == null) return out.toString();
        for (JsonNode show : s.guideOf(day)) {
            ObjectNode p = out.addObject();
            p.put("time", show.get("time").asText());
            p.putArray("program").add(show.get("title").asText()).add(show.path("about").asText(""));
        }
        return out.toString();
    }

    /** rid, sec-key[, date][, to]: archived broadcasts that ended by then (and before `to`), newest first. */
    private String podcasts(HttpServletRequest req, long now) throws Forbidden {
        checkSecKey(req);
        ArrayNode out = data.array();
        Station s = data.byRid(param(req, "rid"));
        if (s == null) return out.toString();
        ZonedDateTime before = data.time(now);
        if (!param(req, "date").isEmpty()) {
            try {
                ZonedDateTime end = LocalDate.parse(param(req, "date")).plusDays(1).atStartOfDay(data.zone);
                if (end.isBefore(before)) before = end;
            } catch (RuntimeException e) {
                return out.toString();
            }
        }
        if (!param(req, "to").isEmpty()) {
            Broadcast to = s.podcast(param(req, "to"));
            if (to == null) return out.toString();
            if (to.start.isBefore(before)) before = to.start;
        }
        for (Broadcast b : s.podcasts(before, PODCAST_PAGE)) out.add(data.podcastJson(b, Audio.PODCAST_RATE));
        return out.toString();
    }

    private void webcam(String urlname, HttpServletRequest req, HttpServletResponse resp) throws IOException {
        Station s = data.byUrlname(urlname);
        if (s == null || !s.source.has("webcam")) {
            json(req, resp, 404, "");
            return;
        }
        ObjectNode out = RadioData.JSON.createObjectNode();
        out.put("r_webcam", s.source.get("webcam").asText());
        json(req, resp, 200, out.toString());
    }

    private void lyrics(HttpServletRequest req, HttpServletResponse resp) throws IOException, Forbidden {
        checkSecKey(req);
        String rsid = param(req, "rsid");
        Play p = null;
        for (Station s : data.stations) if (p == null) p = s.playOf(rsid);
        if (p == null) {
            json(req, resp, 404, "");
            return;
        }
        ObjectNode out = RadioData.JSON.createObjectNode();
        if (p.song.has("lyrics")) {
            out.put("status", "1").put("txt", p.song.get("lyrics").asText());
        } else {
            out.put("status", "0").put("txt", "No lyrics found for " + p.song.get("artist").asText() + " - " + p.song.path("track").asText() + ".");
        }
        json(req, resp, 200, out.toString());
    }

    /** rid, rsu_id: the song playing now on that station's stream, when it is music. */
    private String shazam(HttpServletRequest req, long now) throws Forbidden {
        checkSecKey(req);
        ObjectNode out = RadioData.JSON.createObjectNode();
        Station s = data.byRid(param(req, "rid"));
        Play p = s == null || !s.radio().path("streamServers").has(param(req, "rsu_id")) ? null : s.playAt(now);
        if (p == null || !"1".equals(p.song.path("type").asText("1"))) {
            return out.put("status", 0).toString();
        }
        out.put("status", 1);
        ObjectNode d = out.putObject("data");
        d.put("title", p.song.path("track").asText());
        d.put("artist", p.song.path("artist").asText());
        d.put("youtube", "");
        d.put("itunes", p.song.path("cover").asText(""));
        return out.toString();
    }

    // ---- messages and votes

    private String email(HttpServletRequest req) throws Forbidden, IOException {
        checkSecKey(req);
        if (param(req, "msg").isEmpty()) return "{\"status\":0}";
        ObjectNode m = state.add("messages");
        m.put("time", now());
        m.put("subject", param(req, "subject"));
        m.put("ver", param(req, "ver"));
        m.put("isDebug", param(req, "isDebug"));
        ObjectNode user = userOf(req);
        if (user != null) m.put("u_id", user.get("u_id").asText());
        m.put("msg", param(req, "msg"));
        state.save();
        return "{\"status\":1}";
    }

    private String vote(HttpServletRequest req) throws Forbidden, IOException {
        checkSecKey(req);
        String rid = param(req, "rid");
        String song = param(req, "name");
        if (data.byRid(rid) == null || song.isEmpty()) return "{\"status\":0}";
        ObjectNode v = state.add("votes");
        v.put("time", now());
        v.put("rid", rid);
        v.put("song", song);
        v.put("vote", "1".equals(param(req, "vote")) ? "love" : "hate");
        ObjectNode user = userOf(req);
        if (user != null) v.put("u_id", user.get("u_id").asText());
        state.save();
        int love = 0;
        int hate = 0;
        for (JsonNode x : state.list("votes")) {
            if (x.get("rid").asText().equals(rid) && x.get("song").asText().equals(song)) {
                if (x.get("vote").asText().equals("love")) love++;
                else hate++;
            }
        }
        return "{\"status\":1,\"love\":" + love + ",\"hate\":" + hate + "}";
    }

    // ---- users

    /** Signs a person in: a new email makes a user with the app's settings, a known one gets its saved settings back. */
    private String auth(HttpServletRequest req) throws IOException {
        String email = param(req, "info[email]").trim();
        String uuid = param(req, "info[uuid]");
        if (!email.contains("@") || uuid.isEmpty()) return "{\"status\":false}";
        ObjectNode user = state.user("u_email", email);
        if (user == null) {
            user = state.addUser(email);
            ObjectNode settings = (ObjectNode) user.get("settings");
            ArrayNode fav = settings.putArray("fav");
            try {
                JsonNode sent = RadioData.JSON.readTree(param(req, "info[fav]"));
                if (sent != null && sent.isArray()) sent.forEach(fav::add);
            } catch (IOException e) {
                // no liked stations sent
            }
            settings.put("order", param(req, "info[order]").isEmpty() ? "0" : param(req, "info[order]"));
            settings.put("fav-on", "1".equals(param(req, "info[fav-on]")) ? "1" : "0");
            settings.put("squality-on", "1".equals(param(req, "info[squality-on]")) ? "1" : "0");
            settings.put("load-last", "1");
        }
        user.put("first_name", param(req, "info[first_name]"));
        user.put("last_name", param(req, "info[last_name]"));
        user.put("provider", param(req, "info[provider]"));
        user.put("source", param(req, "info[source]"));
        user.put("u_last_login", now());
        boolean known = false;
        for (JsonNode d : user.get("devices")) known |= d.asText().equals(uuid);
        if (!known) ((ArrayNode) user.get("devices")).add(uuid);
        state.save();
        return userResponse(user);
    }

    private String syncExtra(HttpServletRequest req) throws IOException {
        ObjectNode user = userOf(req);
        String rid = param(req, "info[rid]");
        if (data.byRid(rid) != null) {
            state.listen(rid);
            if (user != null) user.put("last_rid", rid);
            state.save();
        }
        return userResponse(user);
    }

    private void saveSettings(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        ObjectNode user = userOf(req);
        if (user == null) {
            json(req, resp, 403, "{\"status\":false}");
            return;
        }
        ObjectNode settings = (ObjectNode) user.get("settings");
        Map<Integer, String> favs = new TreeMap<>();
        for (Map.Entry<String, String[]> e : req.getParameterMap().entrySet()) {
            Matcher m = FAV.matcher(e.getKey());
            if (m.matches()) favs.put(Integer.parseInt(m.group(1)), e.getValue()[0]);
        }
        for (String flag : FLAGS) {
            if (req.getParameter(flag) != null) settings.put(flag, req.getParameter(flag));
        }
        // The liked list is sent whole; an empty form is the list after its last station was unliked.
        if (!favs.isEmpty() || req.getParameterMap().isEmpty()) {
            ArrayNode fav = settings.putArray("fav");
            favs.values().forEach(fav::add);
        }
        state.save();
        json(req, resp, 200, "{\"status\":true}");
    }

    /** UserResponse; the subscription is never set: only the store grants one. */
    private String userResponse(ObjectNode user) {
        ObjectNode out = RadioData.JSON.createObjectNode();
        if (user == null) return out.put("status", false).toString();
        out.put("status", true);
        ObjectNode u = out.putObject("user");
        u.put("u_id", user.get("u_id").asText());
        u.put("u_email", user.get("u_email").asText());
        u.put("u_last_login", user.get("u_last_login").asText());
        u.set("settings", user.get("settings"));
        return out.toString();
    }

    /**
     * The user a request's mor-token names. The app builds the token as
     * sha512(salt + email + "-" + last login) + "a" + u_id + "c" + md5(device uuid).
     */
    private ObjectNode userOf(HttpServletRequest req) {
        String token = cookie(req, "mor-token");
        Matcher m = token == null ? null : TOKEN.matcher(token);
        if (m == null || !m.matches()) return null;
        ObjectNode user = state.user("u_id", m.group(2));
        if (user == null || !user.has("u_last_login")) return null;
        String salt = data.config.get("token_salt").asText();
        if (!hash("SHA-512", salt + user.get("u_email").asText() + "-" + user.get("u_last_login").asText()).equals(m.group(1))) {
            return null;
        }
        for (JsonNode d : user.get("devices")) {
            if (hash("MD5", d.asText()).equals(m.group(3))) return user;
        }
        return null;
    }

    // ---- audio and files

    private Station streamStation(String path) {
        for (Station s : data.stations) {
            if (s.source.path("tone_hz").asDouble() <= 0) continue;
            for (JsonNode server : s.radio().path("streamServers")) {
                if (server.path("rsu_url").asText().equals("{BASE}" + path)) return s;
            }
        }
        return null;
    }

    private void live(String path, String[] parts, HttpServletResponse resp) throws IOException {
        Station s = streamStation(path);
        if (s == null || !parts[2].matches("\\d+\\.wav")) {
            resp.sendError(404, "off air");
            return;
        }
        int rate = Audio.rateOf(Integer.parseInt(parts[2].substring(0, parts[2].length() - 4)));
        resp.setContentType("audio/wav");
        resp.setHeader("Cache-Control", "no-cache");
        resp.setHeader("icy-name", s.radio().get("r_name").asText());
        try {
            Audio.streamLive(resp.getOutputStream(), s.source.get("tone_hz").asDouble(), rate);
        } catch (IOException | InterruptedException e) {
            // the listener went away
        }
    }

    private void hls(String path, String[] parts, HttpServletResponse resp) throws IOException {
        Station s = streamStation(path.substring(0, path.lastIndexOf('/')) + "/live.m3u8");
        if (s == null || !parts[2].matches("\\d+")) {
            resp.sendError(404, "off air");
            return;
        }
        int rate = Audio.rateOf(Integer.parseInt(parts[2]));
        long nowMs = System.currentTimeMillis();
        if (parts[3].equals("live.m3u8")) {
            resp.setContentType("application/vnd.apple.mpegurl");
            resp.setHeader("Cache-Control", "no-cache");
            send(resp, Audio.hlsPlaylist(nowMs).getBytes(StandardCharsets.US_ASCII));
        } else if (parts[3].equals("init.mp4")) {
            resp.setContentType("audio/mp4");
            send(resp, Audio.hlsInit(rate));
        } else if (parts[3].matches("\\d+\\.m4s")) {
            long n = Long.parseLong(parts[3].substring(0, parts[3].length() - 4));
            long current = nowMs / 1000 / Audio.SEGMENT_SECONDS;
            if (n >= current || n < current - 30) {
                resp.sendError(404, "segment not available");
                return;
            }
            resp.setContentType("audio/mp4");
            send(resp, Audio.hlsSegment(n, s.source.get("tone_hz").asDouble(), rate));
        } else {
            resp.sendError(404);
        }
    }

    /** A podcast's WAV, seekable with Range: bytes=a-[b]. */
    private void podcastAudio(String aid, HttpServletRequest req, HttpServletResponse resp) throws IOException {
        Station s = data.byPodcastId(aid);
        Broadcast b = s == null ? null : s.podcast(aid);
        if (b == null || b.end.toEpochSecond() > System.currentTimeMillis() / 1000) {
            resp.sendError(404);
            return;
        }
        long length = Audio.wavLength(b.podcastSeconds(), Audio.PODCAST_RATE);
        long from = 0;
        long to = length - 1;
        String range = req.getHeader("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        resp.setHeader("Accept-Ranges", "bytes");
        resp.setContentType("audio/wav");
        if (m != null && m.matches()) {
            from = Long.parseLong(m.group(1));
            if (!m.group(2).isEmpty()) to = Math.min(to, Long.parseLong(m.group(2)));
            if (from > to) {
                resp.setHeader("Content-Range", "bytes */" + length);
                resp.sendError(416);
                return;
            }
            resp.setStatus(206);
            resp.setHeader("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        resp.setContentLengthLong(to - from + 1);
        if ("HEAD".equals(req.getMethod())) return;
        try {
            Audio.podcastBytes(resp.getOutputStream(), b.podcastSeconds(), from, to + 1);
        } catch (IOException e) {
            // the listener went away or seeked elsewhere
        }
    }

    private void file(String folder, String name, HttpServletRequest req, HttpServletResponse resp) throws IOException {
        File f = new File(new File(data.dir, folder), name);
        if (!name.matches("[A-Za-z0-9_.-]+") || name.startsWith(".") || !f.isFile()) {
            resp.sendError(404);
            return;
        }
        if (name.endsWith(".html")) {
            resp.setContentType("text/html; charset=utf-8");
            send(resp, withBase(req, new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
        } else {
            resp.setContentType(name.endsWith(".png") ? "image/png" : "application/octet-stream");
            send(resp, Files.readAllBytes(f.toPath()));
        }
    }

    // ---- helpers

    private static final class Forbidden extends Exception {
        Forbidden(String message) {
            super(message);
        }
    }

    /** The app's sec-key is a SHA-512 of a salted Budapest hour; the hour before and after pass too. */
    private void checkSecKey(HttpServletRequest req) throws Forbidden {
        String key = param(req, "sec-key");
        ZonedDateTime hour = ZonedDateTime.now(ZoneId.of("Europe/Budapest"));
        for (int d = -1; d <= 1; d++) {
            String text = data.config.get("api_key_format").asText()
                    .replace("{hour}", DateTimeFormatter.ofPattern("yyyy-MM-dd_HH").format(hour.plusHours(d)));
            if (key.equals("a_" + hash("SHA-512", text))) return;
        }
        throw new Forbidden("bad sec-key");
    }

    static String hash(String algorithm, String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String param(HttpServletRequest req, String name) {
        String v = req.getParameter(name);
        return v == null ? "" : v;
    }

    private static String cookie(HttpServletRequest req, String name) {
        String header = req.getHeader("Cookie");
        if (header == null) return null;
        for (String part : header.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0 && part.substring(0, eq).trim().equals(name)) return part.substring(eq + 1).trim();
        }
        return null;
    }

    private String now() {
        return RadioData.FULL.format(ZonedDateTime.now(data.zone));
    }

    private static String base(HttpServletRequest req) {
        String host = req.getHeader("Host");
        return "http://" + (host == null ? "127.0.0.1:" + req.getLocalPort() : host);
    }

    private static String withBase(HttpServletRequest req, String text) {
        return text.replace("{BASE}", base(req));
    }

    private static void json(HttpServletRequest req, HttpServletResponse resp, int status, String body) throws IOException {
        resp.setStatus(status);
        resp.setContentType("application/json; charset=utf-8");
        send(resp, withBase(req, body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpServletResponse resp, byte[] body) throws IOException {
        resp.setContentLength(body.length);
        OutputStream out = resp.getOutputStream();
        out.write(body);
        out.flush();
    }
}
