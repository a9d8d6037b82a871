// The stand-in server for tests and runs of the app: its song catalogue (songs, singers, themes),
// read from stubs/catalogue.tsv, and the accompaniment audio it serves for each song.
// The app's real server and its song library can't be had; this small invented one stands in.
package ktvstub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The catalogue: read once, never changed. The file's format is described at its top.
 */
public class SongCatalogue {

    /** Where the catalogue is read from, relative to the working directory (the project root). */
    public static final String FILE = "stubs/catalogue.tsv";

    /** Sample rate of the accompaniment audio: 8-bit unsigned mono PCM in a WAV file. */
    static final int SAMPLE_RATE = 8000;

    public static class SingerRecord {
        public int id;
        public String name;
        /** Songs.SingerType number: 0 male, 1 female, 2 group. */
        public int type;
        /** Songs.SingerRegion number. */
        public int region;
        public String letter;
        public boolean hot;
    }

    public static class SongRecord {
        public int id;
        /** Upper-case hex, as the app sends it. */
        public String hash;
        public String name;
        public SingerRecord singer;
        /** Milliseconds. */
        public int duration;
        /** On shelf: its accompaniment is served. */
        public boolean accompaniment;
    }

    public static class ThemeRecord {
        public int type;
        public String name;
        public String description;
        public final List<SongRecord> songs = new ArrayList<SongRecord>();
    }

    public final Map<Integer, SingerRecord> singers = new LinkedHashMap<Integer, SingerRecord>();
    public final Map<Integer, SongRecord> songs = new LinkedHashMap<Integer, SongRecord>();
    /** Oldest first. */
    public final List<ThemeRecord> themes = new ArrayList<ThemeRecord>();

    /** Reads {@link #FILE}. */
    public static SongCatalogue load() throws IOException {
        SongCatalogue c = new SongCatalogue();
        for (String line : Files.readAllLines(new File(FILE).toPath(), Charset.forName("UTF-8"))) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t");
            if ("singer".equals(f[0])) {
                SingerRecord s = new SingerRecord();
                s.id = Integer.parseInt(f[1]);
                s.name = f[2];
                s.type = Integer.parseInt(f[3]);
                s.region = Integer.parseInt(f[4]);
                s.letter = f[5];
                s.hot = "1".equals(f[6]);
                c.singers.put(s.id, s);
            } else if ("song".equals(f[0])) {
                SongRecord s = new SongRecord();
                s.id = Integer.parseInt(f[1]);
                s.hash = f[2];
                s.name = f[3];
                s.singer = c.singers.get(Integer.parseInt(f[4]));
                s.duration = Integer.parseInt(f[5]);
                s.accompaniment = "1".equals(f[6]);
                c.songs.put(s.id, s);
            } else if ("theme".equals(f[0])) {
                ThemeRecord t = new ThemeRecord();
                t.type = Integer.parseInt(f[1]);
                t.name = f[2];
                t.description = f[3];
                for (String id : f[4].split(",")) {
                    t.songs.add(c.songs.get(Integer.parseInt(id.trim())));
                }
                c.themes.add(t);
            } else {
                throw new IOException(FILE + ": unknown record " + f[0]);
            }
        }
        return c;
    }

    /** The song with this hash (any case), or null. */
    public SongRecord songByHash(String hash) {
        for (SongRecord s : songs.values()) {
            if (s.hash.equalsIgnoreCase(hash)) {
                return s;
            }
        }
        return null;
    }

    public ThemeRecord theme(int type) {
        for (ThemeRecord t : themes) {
            if (t.type == type) {
                return t;
            }
        }
        return null;
    }

    /**
     * The song's accompaniment: a WAV of its whole duration, a tune of 400 ms notes picked from a
     * pentatonic scale by a generator seeded with the hash, so the same song always sounds alike.
     */
    public static byte[] accompaniment(SongRecord song) {
        int samples = (int) ((long) song.duration * SAMPLE_RATE / 1000);
        double[] scale = {261.63, 293.66, 329.63, 392.00, 440.00, 523.25};
        long seed = song.hash.hashCode();
        int noteLength = SAMPLE_RATE * 400 / 1000;
        byte[] pcm = new byte[samples];
        double frequency = scale[0];
        for (int i = 0; i < samples; i++) {
            if (i % noteLength == 0) {
                seed = seed * 6364136223846793005L + 1442695040888963407L;
                frequency = scale[(int) ((seed >>> 33) % scale.length)];
            }
            double fade = Math.min(1.0, (noteLength - i % noteLength) / 200.0);
            pcm[i] = (byte) (128 + 60 * fade * Math.sin(2 * Math.PI * frequency * i / SAMPLE_RATE));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + samples);
        out.write('R'); out.write('I'); out.write('F'); out.write('F');
        le(out, 36 + samples, 4);
        out.write('W'); out.write('A'); out.write('V'); out.write('E');
        out.write('f'); out.write('m'); out.write('t'); out.write(' ');
        le(out, 16, 4);
        le(out, 1, 2); // PCM
        le(out, 1, 2); // mono
        le(out, SAMPLE_RATE, 4);
        le(out, SAMPLE_RATE, 4); // bytes per second
        le(out, 1, 2); // block align
        le(out, 8, 2); // bits per sample
        out.write('d'); out.write('a'); out.write('t'); out.write('a');
        le(out, samples, 4);
        out.write(pcm, 0, samples);
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((value >>> (8 * i)) & 0xff);
        }
    }
}
