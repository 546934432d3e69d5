/*
 * Stands in for the app's stream and podcast hosts, which cannot be had here: real audio made on
 * the fly, 16-bit mono PCM that the app's player plays without a codec.
 * - live: an endless WAV of the station's tone (its own pitch), sent at about real time;
 * - HLS: a live playlist of two-second fragmented-MP4 segments holding the same PCM ('sowt');
 * - podcasts: a WAV of fixed length whose pitch glides from start to end, served with Range.
 * Every sample is a function of the wall clock (live) or of its position (podcast), so all
 * listeners of a station hear the same thing and a seek lands where it says.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

final class Audio {
    static final int SEGMENT_SECONDS = 2;
    static final int PODCAST_RATE = 8000;
    static final long BURST_SECONDS = 10;

    private Audio() {
    }

    /** Sample rate of a stream of the given kilobits per second (16-bit mono). */
    static int rateOf(int kbps) {
        return kbps * 1000 / 16;
    }

    static long wavLength(long seconds, int rate) {
        return 44 + seconds * rate * 2;
    }

    static byte[] wavHeader(long dataBytes, int rate) {
        long riff = Math.min(dataBytes + 36, 0xFFFFFFFFL);
        long data = Math.min(dataBytes, 0xFFFFFFFFL - 36);
        Box b = new Box();
        b.ascii("RIFF").le32(riff).ascii("WAVE");
        b.ascii("fmt ").le32(16).le16(1).le16(1).le32(rate).le32(rate * 2L).le16(2).le16(16);
        b.ascii("data").le32(data);
        return b.bytes();
    }

    /** Sample n (counted from the Unix epoch) of a live tone. */
    static short tone(double hz, long n, int rate) {
        double phase = (n % rate) * hz / rate + ((n / rate) * hz) % 1.0;
        return (short) (Math.sin(2 * Math.PI * (phase - Math.floor(phase))) * 9000);
    }

    /** Live tone samples [from, from + count) as little-endian bytes. */
    static byte[] toneBytes(double hz, long from, int count, int rate) {
        byte[] out = new byte[count * 2];
        for (int i = 0; i < count; i++) {
            short s = tone(hz, from + i, rate);
            out[2 * i] = (byte) s;
            out[2 * i + 1] = (byte) (s >> 8);
        }
        return out;
    }

    /**
     * Streams the live WAV: the last BURST_SECONDS at once (as stream servers do on connect, so a
     * player can start), then paced to the clock, until the listener goes away.
     */
    static void streamLive(OutputStream out, double hz, int rate) throws IOException, InterruptedException {
        out.write(wavHeader(0xFFFFFFFFL, rate));
        long startMs = System.currentTimeMillis();
        long first = startMs * rate / 1000 - BURST_SECONDS * rate;
        long sent = 0;
        int chunk = rate / 10;
        while (true) {
            long due = BURST_SECONDS * rate + (System.currentTimeMillis() - startMs) * rate / 1000;
            if (sent >= due) {
                Thread.sleep(50);
                continue;
            }
            out.write(toneBytes(hz, first + sent, chunk, rate));
            out.flush();
            sent += chunk;
        }
    }

    /** Byte i of a podcast WAV of the given length (pitch glides 300 Hz to 900 Hz over the file). */
    static void podcastBytes(OutputStream out, long seconds, long from, long toExclusive) throws IOException {
        byte[] header = wavHeader(seconds * PODCAST_RATE * 2, PODCAST_RATE);
        double length = seconds * (double) PODCAST_RATE;
        byte[] buf = new byte[8192];
        int fill = 0;
        for (long i = from; i < toExclusive; i++) {
            byte v;
            if (i < 44) {
                v = header[(int) i];
            } else {
                long n = (i - 44) / 2;
                double t = n / (double) PODCAST_RATE;
                double phase = 300 * t + 600 * t * (n / length) / 2;
                short s = (short) (Math.sin(2 * Math.PI * (phase - Math.floor(phase))) * 9000);
                v = ((i - 44) % 2 == 0) ? (byte) s : (byte) (s >> 8);
            }
            buf[fill++] = v;
            if (fill == buf.length) {
                out.write(buf, 0, fill);
                fill = 0;
            }
        }
        out.write(buf, 0, fill);
    }

    /** A live media playlist: the last complete segments, named by their number since the epoch. */
    static String hlsPlaylist(long nowMs) {
        long last = nowMs / 1000 / SEGMENT_SECONDS - 1;
        int count = 5;
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:7\n#EXT-X-TARGETDURATION:" + SEGMENT_SECONDS + "\n");
        sb.append("#EXT-X-MEDIA-SEQUENCE:").append(last - count + 1).append('\n');
        sb.append("#EXT-X-MAP:URI=\"init.mp4\"\n");
        for (long n = last - count + 1; n <= last; n++) {
            sb.append("#EXTINF:").append(SEGMENT_SECONDS).append(".000,\n").append(n).append(".m4s\n");
        }
        return sb.toString();
    }

    /** The fMP4 initialization segment: one audio track of 16-bit little-endian PCM ('sowt'). */
    static byte[] hlsInit(int rate) {
        Box ftyp = new Box().ascii("isom").be32(0).ascii("isom").ascii("iso6").ascii("mp41");
        Box mvhd = new Box().be32(0).be32(0).be32(0).be32(rate).be32(0).be32(0x00010000).be16(0x0100).zeros(10)
                .matrix().zeros(24).be32(2);
        Box tkhd = new Box().be32(0x00000003).be32(0).be32(0).be32(1).be32(0).be32(0).zeros(8).be16(0).be16(0)
                .be16(0x0100).be16(0).matrix().be32(0).be32(0);
        Box mdhd = new Box().be32(0).be32(0).be32(0).be32(rate).be32(0).be16(0x55C4).be16(0);
        Box hdlr = new Box().be32(0).be32(0).ascii("soun").zeros(12).ascii("SoundHandler").zeros(1);
        Box smhd = new Box().be32(0).be16(0).be16(0);
        Box dref = new Box().be32(0).be32(1).box("url ", new Box().be32(1));
        Box sowt = new Box().zeros(6).be16(1).be16(0).be16(0).be32(0).be16(1).be16(16).be16(0).be16(0).be32((long) rate << 16);
        Box stsd = new Box().be32(0).be32(1).box("sowt", sowt);
        Box stbl = new Box().box("stsd", stsd).box("stts", new Box().be32(0).be32(0)).box("stsc", new Box().be32(0).be32(0))
                .box("stsz", new Box().be32(0).be32(0).be32(0)).box("stco", new Box().be32(0).be32(0));
        Box minf = new Box().box("smhd", smhd).box("dinf", new Box().box("dref", dref)).box("stbl", stbl);
        Box mdia = new Box().box("mdhd", mdhd).box("hdlr", hdlr).box("minf", minf);
        Box trak = new Box().box("tkhd", tkhd).box("mdia", mdia);
        Box trex = new Box().be32(0).be32(1).be32(1).be32(0).be32(0).be32(0);
        Box moov = new Box().box("mvhd", mvhd).box("trak", trak).box("mvex", new Box().box("trex", trex));
        return new Box().box("ftyp", ftyp).box("moov", moov).bytes();
    }

    /** Segment n: the tone from second n * 2 to (n + 1) * 2 after the epoch, in 50 ms samples. */
    static byte[] hlsSegment(long n, double hz, int rate) {
        long from = n * SEGMENT_SECONDS * rate;
        int frames = SEGMENT_SECONDS * rate;
        int perSample = rate / 20;
        int count = (frames + perSample - 1) / perSample;
        Box trunEntries = new Box();
        for (int i = 0; i < count; i++) {
            int len = Math.min(perSample, frames - i * perSample);
            trunEntries.be32(len).be32(len * 2L);
        }
        // moof = 8 + mfhd(16) + traf(8 + tfhd(16) + tfdt(20) + trun(20 + entries)); data follows mdat's header.
        int moofSize = 8 + 16 + 8 + 16 + 20 + 20 + count * 8;
        Box trun = new Box().be32(0x00000301).be32(count).be32(moofSize + 8).raw(trunEntries.bytes());
        Box traf = new Box().box("tfhd", new Box().be32(0x00020000).be32(1))
                .box("tfdt", new Box().be32(0x01000000).be64(from)).box("trun", trun);
        Box moof = new Box().box("mfhd", new Box().be32(0).be32(n & 0xFFFFFFFFL)).box("traf", traf);
        return new Box().box("moof", moof).box("mdat", new Box().raw(toneBytes(hz, from, frames, rate))).bytes();
    }

    /** Byte writer for the WAV header and MP4 boxes. */
    static final class Box {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Box ascii(String s) {
            out.writeBytes(s.getBytes(StandardCharsets.US_ASCII));
            return this;
        }

        Box le16(int v) {
            out.write(v);
            out.write(v >> 8);
            return this;
        }

        Box le32(long v) {
            return le16((int) (v & 0xFFFF)).le16((int) ((v >> 16) & 0xFFFF));
        }

        Box be16(int v) {
            out.write(v >> 8);
            out.write(v);
            return this;
        }

        Box be32(long v) {
            return be16((int) ((v >> 16) & 0xFFFF)).be16((int) (v & 0xFFFF));
        }

        Box be64(long v) {
            return be32(v >>> 32).be32(v & 0xFFFFFFFFL);
        }

        Box zeros(int n) {
            out.writeBytes(new byte[n]);
            return this;
        }

        Box matrix() {
            return be32(0x00010000).be32(0).be32(0).be32(0).be32(0x00010000).be32(0).be32(0).be32(0).be32(0x40000000);
        }

        Box raw(byte[] b) {
            out.writeBytes(b);
            return this;
        }

        Box box(String type, Box content) {
            byte[] c = content.bytes();
            return be32(8 + c.length).ascii(type).raw(c);
        }

        byte[] bytes() {
            return out.toByteArray();
        }
    }
}
