package com.zaltatro.ktv.framework.database;

import java.util.LinkedHashMap;
import java.util.Map;

/***
 * 伴奏歌曲表: one row per accompaniment the user has downloaded or is downloading, with the
 * fields of SongInfo.
 */
public class SongManagerTable extends TableSchema {
	private static final Map<String, String> COLUMNS = new LinkedHashMap<String, String>();

	static {
		// fileSize, krcId and fromType reach older databases through DatabaseManager's ALTER steps.
		COLUMNS.put("_id", "integer primary key autoincrement");
		COLUMNS.put("songId", "integer default 0");
		COLUMNS.put("songName", "text");
		COLUMNS.put("singerId", "integer default 0");
		COLUMNS.put("singerName", "text");
		COLUMNS.put("singerImg", "text");
		COLUMNS.put("playTime", "integer default 0");
		COLUMNS.put("hashKey", "text");
		COLUMNS.put("krcId", "integer default 1");
		COLUMNS.put("isAccompany", "integer default 0");
		COLUMNS.put("isFavorite", "integer default 0");
		COLUMNS.put("hasScore", "integer default 0");
		COLUMNS.put("hasOriginal", "integer default 0");
		COLUMNS.put("fileSize", "integer default 0");
		COLUMNS.put("local", "integer default 0");
		COLUMNS.put("downloadId", "integer default 0");
		COLUMNS.put("fromType", "integer default 0");
		COLUMNS.put("duration", "integer default 0");
	}

	@Override
	public String getTableName() {
		return "ktv_song_manager";
	}

	@Override
	protected Map<String, String> getColumns() {
		return COLUMNS;
	}
}
