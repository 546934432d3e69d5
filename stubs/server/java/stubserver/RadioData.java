/*
 * Stands in for the app's own radio server (https://stations.example and its stream, image and
 * socket hosts), which cannot be had here: the data side. Reads stubs/server/data and computes
 * from it and the clock what is on air: each station's current song (its song list played in a
 * loop from the day it went on air), its programme guide per weekday, and the podcasts (past
 * broadcasts of the shows marked "archive").
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class RadioData {
    static final ObjectMapper JSON = new ObjectMapper();
    static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");
    static final DateTimeFormatter FULL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter ID = DateTimeFormatter.ofPattern("yyyyMMddHHmm");

    final File dir;
    final ZoneId zone = ZoneId.systemDefault();
    final JsonNode config;
    final JsonNode dictionary;
    final JsonNode notipopups;
    final List<Station> stations = new ArrayList<>();

    RadioData(File dir) throws IOException {
        this.dir = dir;
        config = JSON.readTree(new File(dir, "config.json"));
        dictionary = JSON.readTree(new File(dir, "dictionary.json"));
        notipopups = JSON.readTree(new File(dir, "notipopups.json"));
        File[] files = new File(dir, "stations").listFiles((d, name) -> name.endsWith(".json"));
        java.util.Arrays.sort(files);
        for (File f : files) {
            stations.add(new Station(JSON.readTree(f)));
        }
    }

    Station byRid(String rid) {
        for (Station s : stations) if (s.rid.equals(rid)) return s;
        return null;
    }

    Station byUrlname(String urlname) {
        for (Station s : stations) if (s.urlname.equals(urlname)) return s;
        return null;
    }

    /** The station whose podcast id this is (podcast ids are the rid followed by yyyyMMddHHmm). */
    Station byPodcastId(String aid) {
        for (Station s : stations) {
            if (aid.startsWith(s.rid) && aid.length() == s.rid.length() + 12) return s;
        }
        return null;
    }

    /** One song played at a time: the play number counts every song since the station went on air. */
    static final class Play {
        final Station station;
        final long number;
        final JsonNode song;
        final long start;
        final long end;

        Play(Station station, long number, JsonNode song, long start, long end) {
            this.station = station;
            this.number = number;
            this.song = song;
            this.start = start;
            this.end = end;
        }

        String rsId() {
            return station.rid + "-" + number;
        }
    }

    /** One broadcast of a show on a date. */
    static final class Broadcast {
        final Station station;
        final JsonNode show;
        final ZonedDateTime start;
        final ZonedDateTime end;

        Broadcast(Station station, JsonNode show, ZonedDateTime start, ZonedDateTime end) {
            this.station = station;
            this.show = show;
            this.start = start;
            this.end = end;
        }

        String podcastId() {
            return station.rid + ID.format(start);
        }

        /** Seconds of the archived audio: the show's podcast_minutes, else the whole broadcast. */
        long podcastSeconds() {
            return show.has("podcast_minutes") ? show.get("podcast_minutes").asLong() * 60
                    : end.toEpochSecond() - start.toEpochSecond();
        }
    }

    final class Station {
        final JsonNode source;
        final String rid;
        final String urlname;
        final LocalDate since;
        final JsonNode songs;
        final long[] offsets;
        final long cycle;
        final Map<DayOfWeek, List<JsonNode>> guide = new EnumMap<>(DayOfWeek.class);

        Station(JsonNode source) {
            this.source = source;
            JsonNode radio = source.get("radio");
            rid = radio.get("rid").asText();
            urlname = radio.get("r_urlname").asText();
            since = LocalDate.parse(source.get("on_air_since").asText());
            songs = source.path("songs");
            offsets = new long[songs.size()];
            long total = 0;
            for (int i = 0; i < songs.size(); i++) {
                offsets[i] = total;
                total += songs.get(i).get("length").asLong();
            }
            cycle = total;
            for (DayOfWeek d : DayOfWeek.values()) guide.put(d, new ArrayList<>());
            // Keys name the weekdays they hold for, e.g. "mon,tue,wed,thu,fri".
            source.path("programs").fields().forEachRemaining(e -> {
                for (String day : e.getKey().split(",")) {
                    for (DayOfWeek d : DayOfWeek.values()) {
                        if (d.getDisplayName(TextStyle.SHORT, Locale.ENGLISH).equalsIgnoreCase(day.trim())) {
                            e.getValue().forEach(guide.get(d)::add);
                        }
                    }
                }
            });
            guide.values().forEach(l -> l.sort((a, b) -> a.get("time").asText().compareTo(b.get("time").asText())));
        }

        JsonNode radio() {
            return source.get("radio");
        }

        long onAirEpoch() {
            return since.atStartOfDay(zone).toEpochSecond();
        }

        boolean hasSongs() {
            return cycle > 0;
        }

        Play play(long number) {
            int n = songs.size();
            long k = number / n;
            int i = (int) (number % n);
            long start = onAirEpoch() + k * cycle + offsets[i];
            return new Play(this, number, songs.get(i), start, start + songs.get(i).get("length").asLong());
        }

        /** The song on air at the given second, or null before the station went on air. */
        Play playAt(long epochSecond) {
            if (!hasSongs() || epochSecond < onAirEpoch()) return null;
            long elapsed = epochSecond - onAirEpoch();
            long k = elapsed / cycle;
            long off = elapsed % cycle;
            int i = offsets.length - 1;
            while (offsets[i] > off) i--;
            return play(k * songs.size() + i);
        }

        /** The play an rs_id names, or null when it is not one of this station's plays. */
        Play playOf(String rsId) {
            if (rsId == null || !rsId.startsWith(rid + "-") || !hasSongs()) return null;
            try {
                long number = Long.parseLong(rsId.substring(rid.length() + 1));
                return number < 0 ? null : play(number);
            } catch (NumberFormatException e) {
                return null;
            }
        }

        List<JsonNode> guideOf(LocalDate date) {
            return date.isBefore(since) ? new ArrayList<>() : guide.get(date.getDayOfWeek());
        }

        /** The broadcast running at the given time: the day's last show started by then, else the day before's last. */
        Broadcast broadcastAt(ZonedDateTime time) {
            LocalDate day = time.toLocalDate();
            for (int back = 0; back < 8; back++, day = day.minusDays(1)) {
                List<JsonNode> shows = guideOf(day);
                for (int i = shows.size() - 1; i >= 0; i--) {
                    Broadcast b = broadcast(day, i);
                    if (!b.start.isAfter(time)) return b;
                }
            }
            return null;
        }

        /** The i-th show of a date, lasting until the next show starts (or the end of the next day's guide gap). */
        Broadcast broadcast(LocalDate day, int i) {
            List<JsonNode> shows = guideOf(day);
            ZonedDateTime start = at(day, shows.get(i).get("time").asText());
            ZonedDateTime end;
            if (i + 1 < shows.size()) {
                end = at(day, shows.get(i + 1).get("time").asText());
            } else {
                List<JsonNode> next = guideOf(day.plusDays(1));
                end = next.isEmpty() ? day.plusDays(1).atStartOfDay(zone) : at(day.plusDays(1), next.get(0).get("time").asText());
            }
            return new Broadcast(this, shows.get(i), start, end);
        }

        /** The archived broadcasts that ended by `before`, newest first, at most `max` of them. */
        List<Broadcast> podcasts(ZonedDateTime before, int max) {
            List<Broadcast> out = new ArrayList<>();
            if (radio().path("archiveOn").asInt() != 1) return out;
            for (LocalDate day = before.toLocalDate(); !day.isBefore(since) && out.size() < max; day = day.minusDays(1)) {
                List<JsonNode> shows = guideOf(day);
                for (int i = shows.size() - 1; i >= 0 && out.size() < max; i--) {
                    Broadcast b = broadcast(day, i);
                    if (b.show.path("archive").asBoolean() && !b.end.isAfter(before)) out.add(b);
                }
            }
            return out;
        }

        Broadcast podcast(String aid) {
            try {
                ZonedDateTime start = LocalDateTime.parse(aid.substring(rid.length()), ID).atZone(zone);
                List<JsonNode> shows = guideOf(start.toLocalDate());
                for (int i = 0; i < shows.size(); i++) {
                    Broadcast b = broadcast(start.toLocalDate(), i);
                    if (b.start.equals(start) && b.show.path("archive").asBoolean() && radio().path("archiveOn").asInt() == 1) return b;
                }
            } catch (RuntimeException e) {
                // not an id of this station
            }
            return null;
        }

        private ZonedDateTime at(LocalDate day, String hhmm) {
            return day.atTime(LocalTime.parse(hhmm, HM)).atZone(zone);
        }
    }

    ZonedDateTime time(long epochSecond) {
        return Instant.ofEpochSecond(epochSecond).atZone(zone);
    }

    /** SongDetails as the app's model reads it; live marks the song on air now. */
    ObjectNode songJson(Play p, long now) {
        ObjectNode o = JSON.createObjectNode();
        JsonNode song = p.song;
        o.put("rs_id", p.rsId());
        o.put("artist", song.path("artist").asText());
        o.put("track", song.path("track").asText());
        o.put("rs_artist", song.path("artist").asText());
        o.put("rs_track", song.path("track").asText());
        o.put("itunes_pic", song.has("cover") ? song.get("cover").asText() : "false");
        o.put("rs_youtube_id", "");
        o.put("time", HM.format(time(p.start)));
        o.put("f_time", FULL.format(time(p.start)));
        o.put("live", p.start <= now && now < p.end ? "1" : "0");
        o.put("type", song.path("type").asText("1"));
        return o;
    }

    /** What the list shows for a station now: the song on air (type 1), else the show on air (type 2). */
    ObjectNode actProgram(Station s, long now) {
        ObjectNode o = JSON.createObjectNode();
        Play p = s.playAt(now);
        if (p != null) {
            o.put("type", Integer.parseInt(p.song.path("type").asText("1")));
            String track = p.song.path("track").asText();
            o.put("title", track.isEmpty() ? p.song.path("artist").asText() : p.song.path("artist").asText() + " - " + track);
            return o;
        }
        return actSchedule(s, now);
    }

    ObjectNode actSchedule(Station s, long now) {
        ObjectNode o = JSON.createObjectNode();
        Broadcast b = s.broadcastAt(time(now));
        o.put("type", 2);
        o.put("title", b == null ? "null" : b.show.get("title").asText());
        return o;
    }

    ObjectNode podcastJson(Broadcast b, int sampleRate) {
        ObjectNode o = JSON.createObjectNode();
        o.put("a_id", b.podcastId());
        o.put("ap_id", b.station.rid + "-" + b.show.get("title").asText().toLowerCase(Locale.ENGLISH).replaceAll("[^a-z0-9]+", "-"));
        o.put("a_title", b.show.get("title").asText());
        o.put("a_description", b.show.path("about").asText(""));
        o.put("a_source_url", "{BASE}/podcast/" + b.podcastId() + ".wav");
        o.put("a_create_date", FULL.format(b.start));
        ObjectNode other = JSON.createObjectNode();
        other.put("file_size", Audio.wavLength(b.podcastSeconds(), sampleRate));
        other.put("duration", b.podcastSeconds());
        o.put("a_other_data", other.toString());
        return o;
    }

    ArrayNode array() {
        return JSON.createArrayNode();
    }
}
