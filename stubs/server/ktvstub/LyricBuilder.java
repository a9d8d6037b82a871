// The stand-in server for tests and runs of the app: the lyric files it serves for the catalogue's
// songs. The app's real lyric service can't be had; these lyrics are made from the song's name.
package ktvstub;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

/**
 * Makes a song's lyric file (the bytes LyricSearchProtocol gets and SongLyricHelper saves as
 * lyric_&lt;hash&gt;.krc). The format, plain UTF-8 text, one item a line ("\n" ends each line):
 *
 * <pre>
 * [ti:&lt;song name&gt;]
 * [ar:&lt;singer name&gt;]
 * [total:&lt;song duration, ms&gt;]
 * [&lt;row start, ms&gt;,&lt;row duration, ms&gt;]&lt;&lt;word offset, ms&gt;,&lt;word duration, ms&gt;&gt;word&lt;...&gt;word...
 * </pre>
 *
 * Tag lines come first, then the rows in time order. A row's start counts from the start of the
 * song; each word's offset counts from the start of its row, and the word's text runs to the next
 * '&lt;' or the end of the line (a space that follows a word is part of it). Example:
 *
 * <pre>
 * [ti:Blue Morning]
 * [ar:Mina Park]
 * [total:30000]
 * [2000,3500]&lt;0,1750&gt;Blue &lt;1750,1750&gt;Morning
 * </pre>
 */
public final class LyricBuilder {

    /** Where the first row starts, how far apart rows start, and how long each row lasts (ms). */
    static final int FIRST_ROW = 2000;
    static final int ROW_STEP = 4000;
    static final int ROW_LENGTH = 3500;

    private LyricBuilder() {
    }

    /**
     * A row every {@link #ROW_STEP} ms while a whole row fits in the song; row i has the words of
     * the song's name (the characters of a name with no spaces) turned i places to the left.
     */
    public static byte[] build(SongCatalogue.SongRecord song) {
        boolean latin = song.name.contains(" ");
        List<String> words = Arrays.asList(latin ? song.name.split(" ") : song.name.split(""));
        StringBuilder sb = new StringBuilder();
        sb.append("[ti:").append(song.name).append("]\n");
        sb.append("[ar:").append(song.singer.name).append("]\n");
        sb.append("[total:").append(song.duration).append("]\n");
        int row = 0;
        for (int start = FIRST_ROW; start + ROW_LENGTH <= song.duration; start += ROW_STEP, row++) {
            sb.append('[').append(start).append(',').append(ROW_LENGTH).append(']');
            int each = ROW_LENGTH / words.size();
            for (int w = 0; w < words.size(); w++) {
                String word = words.get((w + row) % words.size()) + (latin && w < words.size() - 1 ? " " : "");
                sb.append('<').append(w * each).append(',').append(each).append('>').append(word);
            }
            sb.append('\n');
        }
        return sb.toString().getBytes(Charset.forName("UTF-8"));
    }
}
