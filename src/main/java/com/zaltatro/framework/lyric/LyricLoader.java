package com.zaltatro.framework.lyric;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a lyric file as SongLyricHelper saves it (the stub server's LyricBuilder writes the same):
 * UTF-8 text, tag lines "[name:value]" (e.g. "[ti:song]", "[ar:singer]", "[total:30000]"), then
 * one line per row:
 *
 * <pre>
 * [start,duration]&lt;offset,duration&gt;word&lt;offset,duration&gt;word...
 * </pre>
 *
 * start and duration are the row's, in ms from the song's start; each word's offset is in ms from
 * the row's start, then its duration (a third number after them, as in "&lt;0,500,0&gt;", is
 * allowed and ignored). A word's text runs to the next '&lt;' or the end of the line, spaces
 * included. Blank lines are skipped; any other line is an error, reported with its text and
 * number.
 */
public class LyricLoader {
	private static final Pattern TAG = Pattern.compile("\\[[A-Za-z]+:[^\\]]*\\]");
	private static final Pattern ROW = Pattern.compile("\\[(\\d{1,9}),(\\d{1,9})\\](.*)");
	private static final Pattern WORD = Pattern.compile("<(\\d{1,9}),(\\d{1,9})(?:,-?\\d{1,9})?>([^<]*)");

	public LyricLoadResult load(String path) {
		LyricLoadResult result = new LyricLoadResult();
		List<String[]> words = new ArrayList<String[]>();
		List<long[]> rows = new ArrayList<long[]>();
		List<long[]> wordBegins = new ArrayList<long[]>();
		List<long[]> wordTimes = new ArrayList<long[]>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
			String line;
			int number = 0;
			while ((line = reader.readLine()) != null) {
				number++;
				String text = line.replace("\uFEFF", "");
				if (text.trim().length() == 0 || TAG.matcher(text.trim()).matches()) {
					continue;
				}
				Matcher row = ROW.matcher(text);
				if (!row.matches() || !parseWords(row.group(3), words, wordBegins, wordTimes)) {
					result.hasError = true;
					result.errorLine = line;
					result.errorLineNumber = number;
					return result;
				}
				rows.add(new long[] { Long.parseLong(row.group(1)), Long.parseLong(row.group(2)) });
			}
		} catch (IOException e) {
			result.hasError = true;
			return result;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		int count = rows.size();
		long[] rowBeginTimes = new long[count];
		long[] rowTimes = new long[count];
		for (int i = 0; i < count; i++) {
			rowBeginTimes[i] = rows.get(i)[0];
			rowTimes[i] = rows.get(i)[1];
		}
		result.lyricData = new LyricData(words.toArray(new String[count][]), rowBeginTimes, rowTimes,
				wordBegins.toArray(new long[count][]), wordTimes.toArray(new long[count][]));
		return result;
	}

	/** Adds the row's words; false when the text is not a run of timed words. */
	private static boolean parseWords(String text, List<String[]> words, List<long[]> wordBegins, List<long[]> wordTimes) {
		List<String> rowWords = new ArrayList<String>();
		List<Long> begins = new ArrayList<Long>();
		List<Long> times = new ArrayList<Long>();
		Matcher word = WORD.matcher(text);
		int end = 0;
		while (word.find()) {
			if (word.start() != end) {
				return false;
			}
			begins.add(Long.parseLong(word.group(1)));
			times.add(Long.parseLong(word.group(2)));
			rowWords.add(word.group(3));
			end = word.end();
		}
		if (end != text.length()) {
			return false;
		}
		long[] b = new long[begins.size()];
		long[] t = new long[times.size()];
		for (int i = 0; i < b.length; i++) {
			b[i] = begins.get(i);
			t[i] = times.get(i);
		}
		words.add(rowWords.toArray(new String[rowWords.size()]));
		wordBegins.add(b);
		wordTimes.add(t);
		return true;
	}
}
