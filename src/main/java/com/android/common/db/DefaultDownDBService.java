package com.android.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.common.service.download.DownDBService;
import com.common.service.download.DownLoadInfo;
import com.common.service.download.DownloadThreadInfo;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps downloads and their threads in the download database (DBHelper). Every query takes its
 * values as arguments. A user's download list is read once and then shared: the status check
 * service runs the very DownLoadInfo objects the download manager shows, and a download queued
 * on a detail screen is added to that list.
 */
public class DefaultDownDBService implements DownDBService {

	/**
	 * One instance per process, so every caller shares the same cached user lists.
	 */
	private static DefaultDownDBService instance;

	private final DBHelper dbHelper;
	private SQLiteDatabase db;
	private final Map<String, List<DownLoadInfo>> downLoads = new HashMap<String, List<DownLoadInfo>>();

	private DefaultDownDBService(Context context) {
		// Holds the application context only, never the caller's activity.
		dbHelper = new DBHelper(context.getApplicationContext());
	}

	public static synchronized DefaultDownDBService getInstance(Context context) {
		if (instance == null) {
			instance = new DefaultDownDBService(context);
		}
		return instance;
	}

	@Override
	public synchronized void open() {
		if (db == null || !db.isOpen()) {
			db = dbHelper.getWritableDatabase();
		}
	}

	@Override
	public synchronized void close() {
		if (db != null) {
			db.close();
			db = null;
		}
	}

	/**
	 * Reopens after close(), so a query made after close still works.
	 */
	private synchronized SQLiteDatabase db() {
		open();
		return db;
	}

	/**
	 * @return the status (DownLoad value) of the download of this url for this user, 0 if there is
	 *         none
	 */
	public int loadDownLoadInfoStatus(String url, String user) {
		// With no order given, the status comes from whichever matching row SQLite returns first.
		Cursor c = db().query(DBHelper.TABLE_DOWNLOAD, new String[] { "status" }, "url=? and user=?",
				new String[] { url, user }, null, null, null);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/**
	 * @return the user's shared download list, read from the database on the first call
	 */
	@Override
	public synchronized List<DownLoadInfo> loadDownLoads(String user) {
		// Read once per user and then never reloaded. saveDownLoadInfo and deleteDownloadInfo do
		// not touch this list, so callers add and remove the objects themselves.
		// CopyOnWriteArrayList lets one thread iterate while another adds.
		List<DownLoadInfo> list = downLoads.get(user);
		if (list == null) {
			list = new CopyOnWriteArrayList<DownLoadInfo>(queryDownLoadInfos("user=?", new String[] { user }));
			downLoads.put(user, list);
		}
		return list;
	}

	@Override
	public DownLoadInfo loadDownLoadInfo(DownLoadInfo info) {
		// Returns a fresh object read from the table, not the shared one in loadDownLoads. When
		// several rows match, the newest is returned.
		List<DownLoadInfo> list = queryDownLoadInfos("url=? and user=?", new String[] { info.url, info.user });
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public void saveDownLoadInfo(DownLoadInfo dlInfo) {
		// insert returns the new row id, or -1 when it fails, and that value becomes dlInfo.id.
		dlInfo.id = db().insert(DBHelper.TABLE_DOWNLOAD, null, toValues(dlInfo));
	}

	@Override
	public void saveDownloadThreadInfo(DownloadThreadInfo thInfo) {
		// _id comes from SQLite and is not written back; id and downloadId are what later updates
		// match on.
		db().insert(DBHelper.TABLE_THREAD, null, toValues(thInfo));
	}

	/**
	 * Writes the thread's row; filed/filedValue, when given, are the where clause and its
	 * arguments, else the row is the one of this thread of this download.
	 */
	@Override
	public boolean updateDownLoadThreadInfo(DownloadThreadInfo downloadThreadInfo, String filed, String[] filedValue) {
		if (filed == null) {
			filed = "downloadId=? and id=?";
			filedValue = new String[] { String.valueOf(downloadThreadInfo.downloadId),
					String.valueOf(downloadThreadInfo.id) };
		}
		// False when no row matched, for example when the thread row was never saved.
		return db().update(DBHelper.TABLE_THREAD, toValues(downloadThreadInfo), filed, filedValue) > 0;
	}

	/**
	 * Writes the download's row; filed/filedValue, when given, are the where clause and its
	 * arguments, else the row is the one with the download's id.
	 */
	@Override
	public boolean updateDownloadInfo(DownLoadInfo downLoadInfo, String filed, String[] filedValue) {
		if (filed == null) {
			filed = "id=?";
			filedValue = new String[] { String.valueOf(downLoadInfo.id) };
		}
		ContentValues values = toValues(downLoadInfo);
		// The key is never rewritten. A where clause that matches several rows would otherwise
		// give them all one id.
		values.remove("id");
		return db().update(DBHelper.TABLE_DOWNLOAD, values, filed, filedValue) > 0;
	}

	@Override
	public int deleteDownLoadInfo(String whereClause, String[] whereArgs) {
		return db().delete(DBHelper.TABLE_DOWNLOAD, whereClause, whereArgs);
	}

	@Override
	public int deleteDownLoadThreadInfo(String whereClause, String[] whereArgs) {
		return db().delete(DBHelper.TABLE_THREAD, whereClause, whereArgs);
	}

	@Override
	public DownloadThreadInfo loadDownLoadThreadInfo(String whereClause, String[] whereArgs) {
		List<DownloadThreadInfo> list = queryThreadInfos(whereClause, whereArgs);
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public List<DownloadThreadInfo> loadThreadInfoByDownloadId(long downId) {
		return queryThreadInfos("downloadId=?", new String[] { String.valueOf(downId) });
	}

	@Override
	public List<DownLoadInfo> getDownLoadInfosByUser(DownLoadInfo dfo) {
		return loadDownLoads(dfo.user);
	}

	/**
	 * Removes the download, its threads and its file.
	 */
	@Override
	public void deleteDownloadInfo(DownLoadInfo dlInfo) {
		// Thread rows go first, then the download row. The file and its ".temp" sibling are
		// deleted only when both path parts are set. A missing file is ignored.
		String[] args = new String[] { String.valueOf(dlInfo.id) };
		deleteDownLoadThreadInfo("downloadId=?", args);
		deleteDownLoadInfo("id=?", args);
		if (dlInfo.savePath != null && dlInfo.saveFileName != null) {
			String path = dlInfo.getFilePathName();
			new File(path).delete();
			new File(path + ".temp").delete();
		}
	}

	@Override
	public DownLoadInfo getDownloadInfoByCoursewareId(String coursewareId, String user) {
		List<DownLoadInfo> list = queryDownLoadInfos("coursewareId=? and user=?", new String[] { coursewareId, user });
		return list.isEmpty() ? null : list.get(0);
	}

	private List<DownLoadInfo> queryDownLoadInfos(String where, String[] args) {
		List<DownLoadInfo> list = new ArrayList<DownLoadInfo>();
		// Newest first: times descending, ties by id descending, and NULL times last. The
		// single-row lookups take the first row of this order.
		Cursor c = db().query(DBHelper.TABLE_DOWNLOAD, null, where, args, null, null, "times DESC, id DESC");
		try {
			while (c.moveToNext()) {
				DownLoadInfo info = new DownLoadInfo();
				info.id = c.getLong(c.getColumnIndexOrThrow("id"));
				info.user = string(c, "user");
				info.url = string(c, "url");
				info.savePath = string(c, "savePath");
				info.saveFileName = string(c, "saveFileName");
				info.totalSize = c.getLong(c.getColumnIndexOrThrow("totalSize"));
				info.from = string(c, "fromType");
				info.threadNum = c.getInt(c.getColumnIndexOrThrow("threadNum"));
				info.blockSize = c.getLong(c.getColumnIndexOrThrow("blockSize"));
				info.error = string(c, "error");
				info.coursewareId = string(c, "coursewareId");
				info.imageUrl = string(c, "imageUrl");
				info.fileName = string(c, "fileName");
				info.type = string(c, "type");
				int times = c.getColumnIndexOrThrow("times");
				// A NULL times stays null rather than becoming the epoch.
				info.times = c.isNull(times) ? null : new Timestamp(c.getLong(times));
				// status and downLoadSize are set on the holders the object already has, not
				// replaced.
				info.status.set(c.getInt(c.getColumnIndexOrThrow("status")));
				info.downLoadSize.set(c.getLong(c.getColumnIndexOrThrow("downLoadSize")));
				list.add(info);
			}
		} finally {
			c.close();
		}
		return list;
	}

	private List<DownloadThreadInfo> queryThreadInfos(String where, String[] args) {
		List<DownloadThreadInfo> list = new ArrayList<DownloadThreadInfo>();
		// Ordered by thread number, from the first thread up.
		Cursor c = db().query(DBHelper.TABLE_THREAD, null, where, args, null, null, "id");
		try {
			while (c.moveToNext()) {
				DownloadThreadInfo info = new DownloadThreadInfo();
				info.id = c.getLong(c.getColumnIndexOrThrow("id"));
				info.downloadId = c.getLong(c.getColumnIndexOrThrow("downloadId"));
				info.name = string(c, "name");
				info.startPos = c.getLong(c.getColumnIndexOrThrow("startPos"));
				info.downLength = c.getLong(c.getColumnIndexOrThrow("downLength"));
				// finish is stored as 0 or 1.
				info.finish = c.getInt(c.getColumnIndexOrThrow("finish")) != 0;
				list.add(info);
			}
		} finally {
			c.close();
		}
		return list;
	}

	private static String string(Cursor c, String column) {
		return c.getString(c.getColumnIndexOrThrow(column));
	}

	private static ContentValues toValues(DownLoadInfo info) {
		ContentValues v = new ContentValues();
		// A negative id leaves the column out, so SQLite assigns the next key.
		if (info.id >= 0) {
			v.put("id", info.id);
		}
		v.put("user", info.user);
		v.put("url", info.url);
		v.put("savePath", info.savePath);
		v.put("saveFileName", info.saveFileName);
		v.put("totalSize", info.totalSize);
		v.put("fromType", info.from);
		v.put("threadNum", info.threadNum);
		v.put("blockSize", info.blockSize);
		v.put("error", info.error);
		v.put("coursewareId", info.coursewareId);
		v.put("imageUrl", info.imageUrl);
		v.put("fileName", info.fileName);
		v.put("type", info.type);
		// Stored as milliseconds, and null stays NULL.
		v.put("times", info.times == null ? null : Long.valueOf(info.times.getTime()));
		v.put("status", info.status.get());
		v.put("downLoadSize", info.downLoadSize.get());
		return v;
	}

	private static ContentValues toValues(DownloadThreadInfo info) {
		ContentValues v = new ContentValues();
		v.put("id", info.id);
		v.put("downloadId", info.downloadId);
		v.put("name", info.name);
		v.put("startPos", info.startPos);
		v.put("downLength", info.downLength);
		v.put("finish", info.finish ? 1 : 0);
		return v;
	}
}
