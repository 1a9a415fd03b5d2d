package com.android.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The download database: one row per download (downloadinfo) and one per download thread
 * (downloadthreadinfo).
 */
public class DBHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "download.db";
	public static final int DB_VERSION = 1;
	public static final String TABLE_DOWNLOAD = "downloadinfo";
	public static final String TABLE_THREAD = "downloadthreadinfo";

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// times holds milliseconds (Timestamp.getTime) or NULL, status a DownLoad value and id the
		// row key written back to DownLoadInfo.id.
		db.execSQL("CREATE TABLE " + TABLE_DOWNLOAD + " (id INTEGER PRIMARY KEY AUTOINCREMENT, user TEXT, url TEXT,"
				+ " savePath TEXT, saveFileName TEXT, totalSize INTEGER, fromType TEXT, threadNum INTEGER,"
				+ " blockSize INTEGER, error TEXT, coursewareId TEXT, imageUrl TEXT, fileName TEXT, type TEXT,"
				+ " times INTEGER, status INTEGER, downLoadSize INTEGER)");
		// _id is the row key. id is the thread's number within its download, matched together with
		// downloadId.
		db.execSQL("CREATE TABLE " + TABLE_THREAD + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER,"
				+ " downloadId INTEGER, name TEXT, startPos INTEGER, downLength INTEGER, finish INTEGER)");
	}

	/**
	 * Any DB_VERSION raise drops both tables, so every saved download and thread row is lost.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOWNLOAD);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_THREAD);
		onCreate(db);
	}
}
