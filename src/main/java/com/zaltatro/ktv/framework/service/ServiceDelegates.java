/*
 * Gives KtvService three data helpers, each built once in the constructor from the same Context.
 * Preferences wraps one private SharedPreferences file and writes each value synchronously. Songs
 * and Records ask DatabaseManager for the writable database on every call instead of holding it.
 * Songs turns rows into SongInfo objects and back by replaying values through a Parcel in column
 * order. Records stores saved takes with their song details and mix settings.
 */
package com.zaltatro.ktv.framework.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;

import com.zaltatro.ktv.framework.common.entity.SongInfo;
import com.zaltatro.ktv.framework.database.DatabaseManager;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The data KtvService serves: the settings (SharedPreferences), the song table ktv_song_manager
 * and the record table ktv_localsong, both in DatabaseManager's database.
 */
public class ServiceDelegates {
	private final Preferences preferences;
	private final Songs songs;
	private final Records records;

	public ServiceDelegates(Context context) {
		// The file name is fixed, so all settings share one file, readable only by this app.
		preferences = new Preferences(context.getSharedPreferences("ktv_settings", Context.MODE_PRIVATE));
		songs = new Songs(context);
		records = new Records(context);
	}

	public Preferences getPreferences() {
		return preferences;
	}

	public Songs getSongs() {
		return songs;
	}

	public Records getRecords() {
		return records;
	}

	public static class Preferences {
		private final SharedPreferences prefs;

		Preferences(SharedPreferences prefs) {
			this.prefs = prefs;
		}

		public String getString(String key, String defaultValue) {
			return prefs.getString(key, defaultValue);
		}

		public void putString(String key, String value) {
			// commit writes synchronously and returns whether it succeeded; these put methods
			// discard that result, while putStringList returns it.
			prefs.edit().putString(key, value).commit();
		}

		public int getInt(String key, int defaultValue) {
			return prefs.getInt(key, defaultValue);
		}

		public void putInt(String key, int value) {
			prefs.edit().putInt(key, value).commit();
		}

		public long getLong(String key, long defaultValue) {
			return prefs.getLong(key, defaultValue);
		}

		public void putLong(String key, long value) {
			prefs.edit().putLong(key, value).commit();
		}

		public boolean getBoolean(String key, boolean defaultValue) {
			return prefs.getBoolean(key, defaultValue);
		}

		public void putBoolean(String key, boolean value) {
			prefs.edit().putBoolean(key, value).commit();
		}

		public float getFloat(String key, float defaultValue) {
			return prefs.getFloat(key, defaultValue);
		}

		public void putFloat(String key, float value) {
			prefs.edit().putFloat(key, value).commit();
		}

		/**
		 * The list is kept in order, as a JSON array string.
		 */
		public boolean putStringList(String key, List<String> value) {
			// For example, the list a, b is stored as the string ["a","b"], and getStringList
			// restores the same order.
			return prefs.edit().putString(key, new JSONArray(value).toString()).commit();
		}

		/**
		 * An empty list when nothing (or no list) is stored under the key.
		 */
		public List getStringList(String key) {
			List<String> list = new ArrayList<String>();
			try {
				// A missing key defaults to "[]", which gives an empty list. Malformed JSON throws
				// JSONException, and a non-string value under the key throws ClassCastException;
				// the list is then returned with whatever was read before the failure.
				JSONArray array = new JSONArray(prefs.getString(key, "[]"));
				for (int i = 0; i < array.length(); i++) {
					list.add(array.getString(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ClassCastException e) {
				e.printStackTrace();
			}
			return list;
		}
	}

	/**
	 * The ktv_song_manager table. Its columns after _id follow the order in which SongInfo writes
	 * itself to a Parcel, so rows and SongInfo objects convert through a Parcel.
	 */
	public static class Songs {
		private static final String TABLE = "ktv_song_manager";
		/**
		 * There are 17 columns. The index of each one here must match SongInfo's parcel order, so
		 * adding a field means changing this array, isText and SongInfo together.
		 */
		private static final String[] COLUMNS = { "songId", "songName", "singerId", "singerName", "singerImg", "playTime",
				"hashKey", "krcId", "isAccompany", "isFavorite", "hasScore", "hasOriginal", "fileSize", "local",
				"downloadId", "fromType", "duration" };
		private final Context context;

		Songs(Context context) {
			this.context = context;
		}

		private SQLiteDatabase db() {
			return DatabaseManager.getInstance(context).getHelper().getWritableDatabase();
		}

		private static boolean isText(int column) {
			// The indexes 1, 3, 4 and 6 are songName, singerName, singerImg and hashKey, which are
			// read and written as strings; every other column is an int.
			return column == 1 || column == 3 || column == 4 || column == 6;
		}

		private static ContentValues toValues(SongInfo songInfo) {
			ContentValues values = new ContentValues();
			Parcel parcel = Parcel.obtain();
			try {
				songInfo.writeToParcel(parcel, 0);
				// This rewinds so that the reads start at the first value written, not at the end
				// of the data.
				parcel.setDataPosition(0);
				for (int i = 0; i < COLUMNS.length; i++) {
					if (isText(i)) {
						// For example, at i = 6 the seventh value in the parcel is read as a
						// string into hashKey.
						values.put(COLUMNS[i], parcel.readString());
					} else {
						values.put(COLUMNS[i], parcel.readInt());
					}
				}
			} finally {
				// recycle returns the parcel to Android's pool; nothing may use it afterwards.
				parcel.recycle();
			}
			return values;
		}

		private static SongInfo fromCursor(Cursor cursor) {
			Parcel parcel = Parcel.obtain();
			try {
				for (int i = 0; i < COLUMNS.length; i++) {
					// This throws IllegalArgumentException if a column is absent, which cannot
					// happen here because query requests exactly COLUMNS.
					int index = cursor.getColumnIndexOrThrow(COLUMNS[i]);
					if (isText(i)) {
						parcel.writeString(cursor.getString(index));
					} else {
						parcel.writeInt(cursor.getInt(index));
					}
				}
				// The values were written in COLUMNS order, so after rewinding, CREATOR reads them
				// back in the order writeToParcel uses.
				parcel.setDataPosition(0);
				return SongInfo.CREATOR.createFromParcel(parcel);
			} finally {
				parcel.recycle();
			}
		}

		private List<SongInfo> query(String selection, String[] args) {
			List<SongInfo> list = new ArrayList<SongInfo>();
			// Rows are sorted by _id, highest first; _id is not among the columns read.
			Cursor cursor = db().query(TABLE, COLUMNS, selection, args, null, null, "_id DESC");
			try {
				while (cursor.moveToNext()) {
					list.add(fromCursor(cursor));
				}
			} finally {
				cursor.close();
			}
			return list;
		}

		/**
		 * Newest first.
		 */
		public List<SongInfo> getAllSongs() {
			return query(null, null);
		}

		public SongInfo getSongById(int songId) {
			List<SongInfo> list = query("songId = ?", new String[] { String.valueOf(songId) });
			// When several rows share the song id, the one with the highest _id is returned.
			return list.isEmpty() ? null : list.get(0);
		}

		/**
		 * Updates the row of this song id, or adds one; returns the rows updated or the new row id
		 * (-1 on failure).
		 */
		public int addSong(SongInfo songInfo) {
			int rows = updateSong(songInfo);
			// The insert's long row id is cast to int. For example, if song id 42 already has a
			// row, the result is 1; if not, the result is the new row id.
			return rows > 0 ? rows : (int) addSongWithId(songInfo);
		}

		/**
		 * Adds a row and returns its id, or -1.
		 */
		public long addSongWithId(SongInfo songInfo) {
			return db().insert(TABLE, null, toValues(songInfo));
		}

		public void setDownloadId(String hashKey, int downloadId) {
			ContentValues values = new ContentValues();
			values.put("downloadId", downloadId);
			// This changes every row that holds this hash.
			db().update(TABLE, values, "hashKey = ?", new String[] { hashKey });
		}

		public void removeSongByHash(String hashKey) {
			db().delete(TABLE, "hashKey = ?", new String[] { hashKey });
		}

		public void removeSongsByHash(List<String> hashKeys) {
			for (String hashKey : hashKeys) {
				removeSongByHash(hashKey);
			}
		}

		/**
		 * Updates the row of the song's id; returns the number of rows updated.
		 */
		public int updateSong(SongInfo songInfo) {
			return db().update(TABLE, toValues(songInfo), "songId = ?", new String[] { String.valueOf(songInfo.getSongId()) });
		}

		/**
		 * Deletes the rows of this song id; returns the number deleted.
		 */
		public int removeSong(int songId) {
			return db().delete(TABLE, "songId = ?", new String[] { String.valueOf(songId) });
		}

		/**
		 * Empties the hash key of the rows holding it, so the song no longer names a file.
		 */
		public void clearSongHash(String hashKey) {
			ContentValues values = new ContentValues();
			values.put("hashKey", "");
			// Once the key is empty, removeSongByHash and setDownloadId with the old hash no
			// longer match these rows.
			db().update(TABLE, values, "hashKey = ?", new String[] { hashKey });
		}
	}

	/**
	 * The ktv_localsong table of saved takes; LocalSongLoader reads it back. banzou_volume is the
	 * accompaniment's volume, renshen_volume the voice's.
	 */
	public static class Records {
		private static final String TABLE = "ktv_localsong";
		private final Context context;

		Records(Context context) {
			this.context = context;
		}

		private SQLiteDatabase db() {
			return DatabaseManager.getInstance(context).getHelper().getWritableDatabase();
		}

		/**
		 * songTime, createTime and playTime are stored as decimal strings. If songInfo is null,
		 * the song columns are left out and take the table's defaults.
		 */
		private static ContentValues takeValues(long userId, String recordFilePath, long songTime, SongInfo songInfo) {
			ContentValues values = new ContentValues();
			values.put("userId", userId);
			values.put("recordPath", recordFilePath);
			values.put("songTime", String.valueOf(songTime));
			// createTime is the moment the row is built, in milliseconds since the epoch.
			values.put("createTime", String.valueOf(System.currentTimeMillis()));
			if (songInfo != null) {
				values.put("songId", songInfo.getSongId());
				values.put("songName", songInfo.getSongName());
				values.put("singerId", songInfo.getSingerId());
				values.put("singerName", songInfo.getSingerName());
				values.put("singerImg", songInfo.getSingerImg());
				values.put("playTime", String.valueOf(songInfo.getPlayTime()));
				values.put("hashKey", songInfo.getHashKey());
				values.put("isAccompany", songInfo.getIsAccompany());
				values.put("isFavorite", songInfo.getIsFavorite());
				values.put("hasScore", songInfo.getHasScore());
				values.put("hasOriginal", songInfo.getHasOriginal());
				values.put("fileSize", songInfo.getFileSize());
			}
			return values;
		}

		private static void putMix(ContentValues values, int audioEffect, int banzou_volume, int renshen_volume, float recordVolumeRate, float playVolumeRate, int renshen_move) {
			values.put("audioEffect", audioEffect);
			values.put("banzou_volume", banzou_volume);
			values.put("renshen_volume", renshen_volume);
			// The rates are stored as strings; for example, 0.8f becomes "0.8".
			values.put("record_volume_rate", String.valueOf(recordVolumeRate));
			values.put("play_volume_rate", String.valueOf(playVolumeRate));
			values.put("renshen_move", renshen_move);
		}

		private boolean insert(ContentValues values) {
			// SQLiteDatabase.insert returns -1 when it fails.
			return db().insert(TABLE, null, values) != -1;
		}

		private boolean update(ContentValues values, String selection, String arg) {
			// false means no row matched the selection.
			return db().update(TABLE, values, selection, new String[] { arg }) > 0;
		}

		/**
		 * The single volume is the voice's.
		 */
		public boolean saveRecordLegacy(long userId, String recordFilePath, long songTime, int audioEffect, int volume, SongInfo songInfo) {
			ContentValues values = takeValues(userId, recordFilePath, songTime, songInfo);
			values.put("audioEffect", audioEffect);
			// Only the effect and the voice volume are set; the other mix columns and
			// accompany_tone keep the table's defaults.
			values.put("renshen_volume", volume);
			return insert(values);
		}

		/**
		 * Adds a row for a new take.
		 */
		public boolean saveRecord(long userId, String recordFilePath, long songTime, int audioEffect, int banzou_volume, int renshen_volume, float recordVolumeRate, float playVolumeRate, int renshen_move, int acctone, SongInfo songInfo) {
			ContentValues values = takeValues(userId, recordFilePath, songTime, songInfo);
			putMix(values, audioEffect, banzou_volume, renshen_volume, recordVolumeRate, playVolumeRate, renshen_move);
			values.put("accompany_tone", acctone);
			return insert(values);
		}

		/**
		 * Stores new mix settings on the saved take of this path (keeping its key shift), or adds a
		 * row when there is none.
		 */
		public boolean saveRecordSimple(long userId, String recordFilePath, long songTime, int audioEffect, int banzou_volume, int renshen_volume, float recordVolumeRate, float playVolumeRate, int renshen_move, SongInfo songInfo) {
			ContentValues mix = new ContentValues();
			putMix(mix, audioEffect, banzou_volume, renshen_volume, recordVolumeRate, playVolumeRate, renshen_move);
			// Every row with this path gets the new mix, while its song columns and accompany_tone
			// stay as they are. userId, songTime and songInfo are used only for a new row.
			if (update(mix, "recordPath = ?", recordFilePath)) {
				return true;
			}
			ContentValues values = takeValues(userId, recordFilePath, songTime, songInfo);
			values.putAll(mix);
			// A row added here has no accompany_tone, unlike one added by saveRecord.
			return insert(values);
		}

		public boolean saveRecordBasic(long userId, String recordFilePath, long songTime, SongInfo songInfo) {
			// Only the take and song columns are set; the mix columns keep the table's defaults.
			return insert(takeValues(userId, recordFilePath, songTime, songInfo));
		}

		/**
		 * Deletes the take's rows and its file; true when either was there.
		 */
		public boolean deleteRecordFile(String recordFilePath) {
			int rows = db().delete(TABLE, "recordPath = ?", new String[] { recordFilePath });
			// File.delete returns false when there is no file, so a take whose row exists but
			// whose file is gone still returns true.
			boolean deleted = new File(recordFilePath).delete();
			return rows > 0 || deleted;
		}

		public boolean updateOpusHash(int id, String opusHash) {
			ContentValues values = new ContentValues();
			values.put("opusHash", opusHash);
			// Rows are matched by _id, the row id of the take, not by song id.
			return update(values, "_id = ?", String.valueOf(id));
		}

		public boolean updateOpusId(int id, long opusId) {
			ContentValues values = new ContentValues();
			values.put("opusId", opusId);
			return update(values, "_id = ?", String.valueOf(id));
		}

		public boolean updateShareDescription(int id, String shareDescrip) {
			ContentValues values = new ContentValues();
			values.put("back_upload_share_descrip", shareDescrip);
			return update(values, "_id = ?", String.valueOf(id));
		}

		public boolean updateOpusState(int id, int state) {
			ContentValues values = new ContentValues();
			values.put("back_upload_state", state);
			return update(values, "_id = ?", String.valueOf(id));
		}

		/**
		 * Deletes the rows of a published opus (the file stays).
		 */
		public boolean removeOpus(long opusId) {
			// Matches every row carrying this opus id.
			return db().delete(TABLE, "opusId = ?", new String[] { String.valueOf(opusId) }) > 0;
		}
	}
}
