package com.zaltatro.framework.lyric;

/**
 * What LyricLoader.load gives: the lyrics, or on failure hasError with the line that failed
 * (errorLine, its text; errorLineNumber, from 1; 0 and null when the file could not be read).
 */
public class LyricLoadResult {
	public boolean hasError;
	public LyricData lyricData;
	public String errorLine;
	public int errorLineNumber;
}
