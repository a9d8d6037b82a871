/*
 * Defines the local song table: its name, content URI and a map from column name to SQL type and
 * default. The two overrides hand this name and column map to TableSchema. New installs get
 * fileSize and accompany_tone from this map, while older databases get them from the ALTER steps
 * in DatabaseManager.onUpgrade.
 */
package com.zaltatro.ktv.framework.database;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/***
 * 本地歌曲表
 * 
 * 
 */
public class LocalSongTable extends TableSchema {
	/**
	 * The last path segment matches the table name returned by getTableName.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.zaltatro.ktv.provider/ktv_localsong");
	/**
	 * A HashMap, so iterating it does not keep the order in which columns are put below.
	 */
	private static final Map<String, String> COLUMNS = new HashMap<String, String>();
	
	static {
		COLUMNS.put("_id", "integer primary key autoincrement");
		COLUMNS.put("userId", "integer default 0");
		COLUMNS.put("songName", "text");
		COLUMNS.put("songId", "integer default 0");
		COLUMNS.put("singerId", "integer default 0");
		COLUMNS.put("singerName", "text");
		COLUMNS.put("playTime", "text");
		COLUMNS.put("hashKey", "text");
		COLUMNS.put("isAccompany", "integer default 0");
		COLUMNS.put("isFavorite", "integer default 0");
		COLUMNS.put("hasScore", "integer default 0");
		// Also added with the same default by addFileSizeColumns, so upgraded and new databases
		// have the same column.
		COLUMNS.put("fileSize", "integer default 0");
		COLUMNS.put("hasOriginal", "integer default 0");
		COLUMNS.put("singerImg", "text");
		COLUMNS.put("recordPath", "text");
		COLUMNS.put("songTime", "text");
		COLUMNS.put("createTime", "text");
		COLUMNS.put("opusHash", "text");
		COLUMNS.put("opusId", "integer default 0");
		COLUMNS.put("audioEffect", "integer default 0");
		COLUMNS.put("record_volume_rate", "text");
		COLUMNS.put("play_volume_rate", "text");
		COLUMNS.put("banzou_volume", "integer default 0");
		COLUMNS.put("renshen_volume", "integer default 0");
		COLUMNS.put("renshen_move", "integer default 0");
		COLUMNS.put("accompany_tone", "integer default 0");
		
		COLUMNS.put("back_upload_share_descrip", "text");
		// Unlike the other integer flags here, this one defaults to 3 rather than 0.
		COLUMNS.put("back_upload_state", "integer default 3");
    }

	@Override
	public String getTableName() {
		return "ktv_localsong";
	}
	
	@Override
	protected Map<String, String> getColumns() {
		return COLUMNS;
	}

}
