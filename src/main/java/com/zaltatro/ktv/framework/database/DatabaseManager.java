/*
 * Keeps a single SQLiteOpenHelper for the app's database and builds or upgrades its schema. The
 * first getInstance call creates the helper with the application context. On a new install every
 * schema class listed by TableSchema gets its table created; on upgrade, each column step whose
 * version the old database predates runs in order.
 */
package com.zaltatro.ktv.framework.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

/**
 * DataBase数据库
 */
public class DatabaseManager {
	private static final String TAG = DatabaseManager.class.getSimpleName();
	private static DatabaseManager instance = null;
	private static SqliteHelper helper = null;
	
	private DatabaseManager(Context context){
		helper = new SqliteHelper(context);
	}
	
	public static synchronized DatabaseManager getInstance(Context context) {
		if (instance == null) {
			// The application context is kept instead of the caller's context, so the singleton
			// does not hold on to an Activity.
			instance = new DatabaseManager(context.getApplicationContext());
		}
		return instance;
	}
	
	public synchronized SQLiteOpenHelper getHelper() {
		return helper;
	}
	
	/**
	 * 创建数据库帮助类
	 */
	private static class SqliteHelper extends SQLiteOpenHelper {
		
		public SqliteHelper(Context context) {
			// Version 13; raising it with a new step in onUpgrade is how a column is added for
			// existing installs.
			super(context, "kugou_ktv.db", null, 13);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.d(TAG, "Create Database.");
			createTables(db, null);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.d(TAG, "Upgrade Database.");
			// The checks are cumulative and run in order: an old version of 11 runs the steps for
			// 12 and 13 but skips those for 10 and 11.
			if(oldVersion < 10) {
				addFileSizeColumns(db);
			}
			if(oldVersion < 11) {
				addKrcIdColumn(db);
			}
			if(oldVersion < 12) {
				addFromTypeColumn(db);
			}
			if(oldVersion < 13) {
				addAccompanyToneColumn(db);
			}
		}
		private void addAccompanyToneColumn(SQLiteDatabase db) {
			String alterLocalTable = "ALTER TABLE ktv_localsong ADD COLUMN accompany_tone integer DEFAULT 0;";
			db.execSQL(alterLocalTable);
		}
		private void addFromTypeColumn(SQLiteDatabase db) {
			String alterSongTable = "ALTER TABLE ktv_song_manager ADD COLUMN fromType integer DEFAULT 0;";
			db.execSQL(alterSongTable);
		}
		private void addKrcIdColumn(SQLiteDatabase db) {
			String alterSongTable = "ALTER TABLE ktv_song_manager ADD COLUMN krcId integer DEFAULT 1;";
			db.execSQL(alterSongTable);
		}
		
		private void addFileSizeColumns(SQLiteDatabase db) {
			String alterSongTable = "ALTER TABLE ktv_song_manager ADD COLUMN fileSize integer DEFAULT 0;";
			String alterLocalTable = "ALTER TABLE ktv_localsong ADD COLUMN fileSize integer DEFAULT 0;";
			db.execSQL(alterSongTable);
			db.execSQL(alterLocalTable);
		}

		/**
		 * actionString为空时建表，否则执行 actionString + 表名
		 */
		public void createTables(SQLiteDatabase db, String actionString) {
			Class<? extends TableSchema>[] columnsClasses = TableSchema.getSchemaClasses();
			// Each schema class is built with newInstance, so it needs a no-argument constructor;
			// a failure for one table is printed and the loop goes on to the next.
			for(int i = 0; i < columnsClasses.length; i++) {
				try {
					TableSchema columns = columnsClasses[i].newInstance();
					if(TextUtils.isEmpty(actionString)) {
						db.execSQL(columns.getCreateSql());
					} else {
						// The action is joined straight to the table name, so it must end with a
						// space, for example "DROP TABLE IF EXISTS ".
						db.execSQL(actionString + columns.getTableName());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
