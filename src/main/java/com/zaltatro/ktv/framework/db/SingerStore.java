/*
 * Keeps the singer lists in a database of their own, ktv_singer.db. saveSingers replaces one
 * type's rows with the letter groups it is given. getSingers reads a type's rows back as
 * SingerLocal objects in the order they were inserted. The three public getters pass the male,
 * female and group numbers of Songs.SingerType.
 */
package com.zaltatro.ktv.framework.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaltatro.ktv.framework.common.entity.SingerLocal;
import com.zaltatro.proto.sing.song.Songs;

import java.util.ArrayList;
import java.util.List;

/**
 * The A-Z singer lists kept on the device, one list per singer type (Songs.SingerType's numbers),
 * in the order the server sent them.
 */
public class SingerStore {

	private static final String TABLE = "ktv_singer";

	private final SQLiteOpenHelper helper;

	public SingerStore(Context context) {
		// Holds the application context, so the store does not keep a page's context alive.
		helper = new SQLiteOpenHelper(context.getApplicationContext(), "ktv_singer.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// Rows of every type share this table, told apart by singerType. The autoincrement
				// _id records the order of insertion.
				db.execSQL("CREATE TABLE " + TABLE + " (_id integer primary key autoincrement, singerId integer,"
						+ " singerName text, singerImg text, singerType integer, letter text)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public List<SingerLocal> getMaleSingers() {
		return getSingers(Songs.SingerType.MALE.getNumber());
	}

	public List<SingerLocal> getFemaleSingers() {
		return getSingers(Songs.SingerType.FEMALE.getNumber());
	}

	public List<SingerLocal> getGroupSingers() {
		return getSingers(Songs.SingerType.GROUP.getNumber());
	}

	private List<SingerLocal> getSingers(int type) {
		List<SingerLocal> singers = new ArrayList<SingerLocal>();
		Cursor cursor = helper.getReadableDatabase().query(TABLE, null, "singerType = ?",
				new String[] { String.valueOf(type) }, null, null, "_id");
		try {
			while (cursor.moveToNext()) {
				SingerLocal singer = new SingerLocal();
				singer.singerId = cursor.getInt(cursor.getColumnIndexOrThrow("singerId"));
				singer.singerName = cursor.getString(cursor.getColumnIndexOrThrow("singerName"));
				singer.singerImg = cursor.getString(cursor.getColumnIndexOrThrow("singerImg"));
				// Taken from the argument rather than the row, since the query only matches rows
				// of this type.
				singer.singerType = type;
				singer.letter = cursor.getString(cursor.getColumnIndexOrThrow("letter"));
				singers.add(singer);
			}
		} finally {
			cursor.close();
		}
		return singers;
	}

	/** Puts these letter groups in place of the list kept for the type. */
	public synchronized void saveSingers(List<Songs.LetterSinger> letterSingers, int type) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// The delete and the inserts form one transaction. If anything throws before
		// setTransactionSuccessful, endTransaction rolls back and the old list stays.
		db.beginTransaction();
		try {
			db.delete(TABLE, "singerType = ?", new String[] { String.valueOf(type) });
			for (Songs.LetterSinger letterSinger : letterSingers) {
				for (Songs.Singer singer : letterSinger.getSingersList()) {
					ContentValues values = new ContentValues();
					values.put("singerId", singer.getSingerId());
					values.put("singerName", singer.getSingerName());
					values.put("singerImg", singer.getSingerImg());
					values.put("singerType", type);
					// Each singer row stores its group's letter, so the A-Z grouping can be
					// rebuilt from the flat rows.
					values.put("letter", letterSinger.getLetter());
					db.insert(TABLE, null, values);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
