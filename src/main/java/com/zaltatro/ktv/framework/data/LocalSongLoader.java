package com.zaltatro.ktv.framework.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.ktv.android.song.entity.LocalSongInfo;
import com.zaltatro.ktv.framework.database.DatabaseManager;

/**
 * Reads saved takes from the ktv_localsong table directly, without the service.
 */
public class LocalSongLoader {
	private Context context;

	public LocalSongLoader(Context context) {
		this.context = context;
	}

	/**
	 * Returns the latest take saved with this record path, or null when there is none.
	 */
	public LocalSongInfo load(String recordPath) {
		SQLiteDatabase db = DatabaseManager.getInstance(context).getHelper().getReadableDatabase();
		Cursor cursor = db.query("ktv_localsong", null, "recordPath = ?", new String[] { recordPath }, null, null, "_id DESC", "1");
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			return new LocalSongInfo(cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
					cursor.getLong(cursor.getColumnIndexOrThrow("opusId")),
					cursor.getString(cursor.getColumnIndexOrThrow("opusHash")),
					cursor.getInt(cursor.getColumnIndexOrThrow("audioEffect")),
					cursor.getInt(cursor.getColumnIndexOrThrow("renshen_volume")),
					cursor.getInt(cursor.getColumnIndexOrThrow("banzou_volume")),
					cursor.getInt(cursor.getColumnIndexOrThrow("renshen_move")),
					cursor.getInt(cursor.getColumnIndexOrThrow("accompany_tone")));
		} finally {
			cursor.close();
		}
	}

	/**
	 * Every saved take, newest first, with all the table's columns; the caller closes the cursor.
	 */
	public Cursor queryAll() {
		SQLiteDatabase db = DatabaseManager.getInstance(context).getHelper().getReadableDatabase();
		return db.query("ktv_localsong", null, null, null, null, null, "_id DESC");
	}
}
