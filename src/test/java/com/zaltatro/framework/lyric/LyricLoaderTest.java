/*
 * Writes lyric files into the app's files directory and loads them through LyricLoader. The first
 * test checks that timed lines become rows of words, each row with a begin time and a duration and
 * each word with an offset and a duration. It then checks that LyricManager.setCurrentTime moves
 * the row and word indexes on the shared LyricData. The second test checks that a malformed line
 * is reported with its number and text, and that a missing file is reported as an error.
 */
package com.zaltatro.framework.lyric;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zaltatro.common.utils.FileUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LyricLoaderTest {

    private static String write(String name, String text) throws Exception {
        String path = new File(RuntimeEnvironment.getApplication().getFilesDir(), name).getPath();
        FileUtil.writeFile(path, text.getBytes("UTF-8"));
        return path;
    }

    @Test
    public void parsesRowsAndWordsAndPlacesThePlayPosition() throws Exception {
        // Tag lines such as ti, ar and total and the blank line give no rows; each row line is
        // [begin,duration] followed by <offset,duration>word pieces, and the text of a word runs
        // up to the next "<".
        String path = write("ok.krc", "[ti:歌名]\n[ar:歌手]\n[total:9000]\n"
                + "[1000,2000]<0,500>我<500,700>的 <1200,800>歌\n"
                + "\n[4000,1500]<0,700>唱<700,800,0>吧\n");
        LyricLoadResult result = new LyricLoader().load(path);
        assertFalse(result.hasError);
        LyricData data = result.lyricData;
        assertEquals(2, data.getWords().length);
        // The trailing space of "的 " is kept, so a word's text is taken verbatim.
        assertArrayEquals(new String[] { "我", "的 ", "歌" }, data.getWords()[0]);
        assertArrayEquals(new String[] { "唱", "吧" }, data.getWords()[1]);
        assertArrayEquals(new long[] { 1000, 4000 }, data.getRowBeginTimes());
        assertArrayEquals(new long[] { 2000, 1500 }, data.getRowTimes());
        // Word begin times are offsets within the row, not song times: the third word starts 1200
        // ms after the row's 1000.
        assertArrayEquals(new long[] { 0, 500, 1200 }, data.getWordBeginTimes()[0]);
        assertArrayEquals(new long[] { 500, 700, 800 }, data.getWordTimes()[0]);

        LyricManager manager = new LyricManager();
        manager.setLyricData(data);
        // 500 ms is before row 0 starts at 1000, so the row index is already 0 but no word is
        // current, giving -1.
        manager.setCurrentTime(500);
        assertEquals(0, data.getRowIndex());
        assertEquals(-1, data.getWordIndex());
        // 1600 is 600 ms into row 0; word 1 spans offsets 500 to 1200, so it is current.
        manager.setCurrentTime(1600);
        assertEquals(0, data.getRowIndex());
        assertEquals(1, data.getWordIndex());
        // 4800 is 800 ms into row 1, past word 1's offset of 700, and the move from row 0 sets the
        // row-changed flag.
        manager.setCurrentTime(4800);
        assertEquals(1, data.getRowIndex());
        assertEquals(1, data.getWordIndex());
        assertTrue(data.isRowChanged());
        // Seeking back to 1000 lands on offset 0 of row 0, word 0, and is flagged as a position
        // change.
        manager.setCurrentTime(1000);
        assertEquals(0, data.getRowIndex());
        assertEquals(0, data.getWordIndex());
        assertTrue(data.isPositionChanged());
    }

    @Test
    public void aMalformedLineIsReportedWithItsNumber() throws Exception {
        String path = write("bad.krc", "[ti:歌名]\n[1000,2000]<0,500>我\n[4000,1500]唱<700,800>吧\n");
        LyricLoadResult result = new LyricLoader().load(path);
        assertTrue(result.hasError);
        assertNull(result.lyricData);
        assertEquals(3, result.errorLineNumber);
        assertEquals("[4000,1500]唱<700,800>吧", result.errorLine);

        // A file that does not exist is also an error with no data; its line number is not
        // checked.
        LyricLoadResult missing = new LyricLoader().load(path + ".none");
        assertTrue(missing.hasError);
        assertNull(missing.lyricData);
    }
}
