/*
 * Reads and writes the rows of the user_mag_table that DBHelper creates, turning each row into an
 * OfflineMagSubBean and back. Callers share one instance from getInstance, and each method asks
 * dbHelper for a readable or writable database itself, so no connection is held between calls.
 * Reads run a raw select, copy columns by position into a bean, close the cursor and return.
 * Writes use execSQL for inserts and update or delete keyed on fileId, logging the affected row
 * count. Because fileId is the table's primary key, lookups, updates and deletes by id touch at
 * most one row.
 */
package com.bratevel.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bratevel.common.bean.OfflineMagSubBean;
import com.bratevel.common.log.Log;
import com.bratevel.common.util.SortUtil;

import java.util.ArrayList;
import java.util.List;

public class DBHanlderDao {
	private DBHelper dbHelper;
	/**
	 * Single shared instance. The Context given on the first getInstance call builds its helper,
	 * and Contexts passed on later calls are ignored.
	 */
	private static DBHanlderDao dao;

	public static DBHanlderDao getInstance(Context context) {
		if (dao == null) {
			dao = new DBHanlderDao(context);
		}
		return dao;
	}

	private DBHanlderDao(Context context) {
		dbHelper = new DBHelper(context);
		// Opens the writable database once and closes it straight away, so construction touches
		// the database but leaves nothing open for later calls.
		dbHelper.getWritableDatabase();
		dbHelper.close();
	}

	class TempData {
		public String fileId;
		public String date;
	}

	// 0 ---> by createDate, newest first
	// 1 ---> by readtime, most recently read first
	// otherwise ---> unordered query; order 2 is then sorted by SortUtil
	public List<OfflineMagSubBean> getOffmagzineLists(int order) {
		List<OfflineMagSubBean> offLists = new ArrayList<OfflineMagSubBean>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		String sql = null;
		if (order == 0) {
			sql = "select fileId,thumbnailURL,state,url,path ,title,fileSize , createDate, readProgress ,twRead from user_mag_table order by createDate DESC";
		} else if (order == 1) {
			// readtime is a TEXT column, so this sorts by string comparison. Stored values must
			// sort as text in time order for newest-read-first to hold.
			sql = "select fileId,thumbnailURL,state,url,path ,title,fileSize , createDate, readProgress ,twRead from user_mag_table order by readtime DESC";
		} else {
			sql = "select fileId,thumbnailURL,state,url,path ,title,fileSize , createDate, readProgress ,twRead from user_mag_table";
		}
		cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			OfflineMagSubBean osb = new OfflineMagSubBean();
			// Column positions follow the select list, from 0 fileId to 9 twRead. Reordering the
			// select means changing every index below.
			osb.setFileId(cursor.getString(0));
			osb.setThumbnailURL(cursor.getString(1));
			osb.setState(cursor.getInt(2));
			osb.setUrl(cursor.getString(3));
			osb.setPath(cursor.getString(4));
			osb.setTitle(cursor.getString(5));
			osb.setFileSize(cursor.getLong(6));
			osb.setReadProgress(cursor.getInt(8));
			osb.setTwRead(cursor.getInt(9));
			// Column 7, createDate, is only logged here and never set on the bean, so beans
			// returned from this method carry no createDate from the table.
			Log.e("mg", "-->" + cursor.getString(7));
			offLists.add(osb);
		}
		try {
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Sorting happens after the cursor is closed and only for order 2. For example, order 5
		// returns rows in whatever order SQLite yields them.
		if (order == 2)
			SortUtil.sort(offLists);
		return offLists;
	}

	/**
	 * Returns rows whose state is 0 or 1, newest createDate first. twRead sits at column 7 instead
	 * of 9 because this select skips createDate and readProgress. Any Exception or Error is
	 * printed, and the method returns the rows read so far, which may be an empty list.
	 */
	public List<OfflineMagSubBean> getDownLoadOffmagLists() {
		List<OfflineMagSubBean> offLists = new ArrayList<OfflineMagSubBean>();
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = null;
			String sql = "select fileId,thumbnailURL,state,url,path ,title,fileSize,twRead from user_mag_table where state=? or state=? order by createDate DESC";
			// The states are bound as strings. SQLite converts them against the integer state
			// column, so "0" matches a stored 0.
			cursor = db.rawQuery(sql, new String[] { "0", "1" });
			while (cursor.moveToNext()) {
				OfflineMagSubBean osb = new OfflineMagSubBean();
				osb.setFileId(cursor.getString(0));
				osb.setThumbnailURL(cursor.getString(1));
				osb.setState(cursor.getInt(2));
				osb.setUrl(cursor.getString(3));
				osb.setPath(cursor.getString(4));
				osb.setTitle(cursor.getString(5));
				osb.setFileSize(cursor.getLong(6));
				osb.setTwRead(cursor.getInt(7));
				offLists.add(osb);
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return offLists;
	}

	/**
	 * Returns true when a row has the given fileId. The count is taken before the cursor is closed
	 * and compared afterwards.
	 */
	public boolean findOfflineMagSubBeanById(String id) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		String sql = "select fileId from user_mag_table where fileId=?";
		cursor = db.rawQuery(sql, new String[] { id });
		int count = cursor.getCount();
		try {
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (count > 0)
			return true;
		return false;
	}

	/**
	 * Returns null when no row has this fileId. Otherwise it fills a bean from the single matching
	 * row, reading createDate only for the log.
	 */
	public OfflineMagSubBean getOffmagzineById(String id) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		String sql = "select fileId,thumbnailURL,state,url,path ,title,fileSize , createDate, readProgress, twRead from user_mag_table where fileId=?";
		cursor = db.rawQuery(sql, new String[] { id });
		OfflineMagSubBean osb = null;
		if (cursor.moveToNext()) {
			osb = new OfflineMagSubBean();
			osb.setFileId(cursor.getString(0));
			osb.setThumbnailURL(cursor.getString(1));
			osb.setState(cursor.getInt(2));
			osb.setUrl(cursor.getString(3));
			osb.setPath(cursor.getString(4));
			osb.setTitle(cursor.getString(5));
			osb.setFileSize(cursor.getLong(6));
			Log.e("mg", "-->" + cursor.getString(7));
			osb.setReadProgress(cursor.getInt(8));
			osb.setTwRead(cursor.getInt(9));
		}
		try {
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return osb;
	}

	public void saveMultipleOfflineMagSubBean(List<OfflineMagSubBean> osbLists) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			// All rows go in one transaction; a duplicate fileId breaks the primary key and makes
			// execSQL throw, which is caught below, and the transaction is then rolled back.
			db.beginTransaction();
			// Unlike saveOfflineMagSubBean, this insert omits twRead and the tuwen columns. twRead
			// therefore takes the schema default 0 and the tuwen columns stay null. An empty list
			// commits an empty transaction.
			String sql = "insert into user_mag_table(fileId,thumbnailURL,url,path,title,createDate,fileSize,folderId,state,fileType) values (?,?,?,?,?,?,?,?,?,?)";
			for (OfflineMagSubBean osb : osbLists) {
				db.execSQL(
						sql,
						new Object[] { osb.getFileId(), osb.getThumbnailURL(),
								osb.getUrl(), osb.getPath(), osb.getTitle(),
								osb.getCreateDate(), osb.getFileSize(),
								osb.getFolderId(), osb.getState(),
								osb.getFileType() });
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Inserts one row with fourteen columns, twRead and the tuwen fields included, outside any
	 * transaction. A repeated fileId violates the primary key, and execSQL throws SQLException to
	 * the caller.
	 */
	public void saveOfflineMagSubBean(OfflineMagSubBean osb) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "insert into user_mag_table(fileId,thumbnailURL,url,path,title,createDate,fileSize,folderId,state,fileType,twRead,file_tuwen,filesize_tuwen,xtype_tuwen) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		db.execSQL(
				sql,
				new Object[] { osb.getFileId(), osb.getThumbnailURL(),
						osb.getUrl(), osb.getPath(), osb.getTitle(),
						osb.getCreateDate(), osb.getFileSize(),
						osb.getFolderId(), osb.getState(), osb.getFileType(),
						osb.getTwRead(), osb.getFile_tuwen(),
						osb.getFileSize_tuwen(), osb.getXtype_tuwen() });
	}

	/**
	 * Sets state on the row with this fileId. update returns the number of rows changed, which is
	 * 0 when the id is absent, and no row is inserted in that case.
	 */
	public void updateOfflineMagSubeanById(String id, int state) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("state", state);
		int flag = db.update("user_mag_table", values, "fileId=?",
				new String[] { id });
		Log.e("mg", "updateOfflineMagSubeanById: " + flag);
	}

	/**
	 * readtime is stored exactly as given, as text, and it is the value that order 1 in
	 * getOffmagzineLists sorts on.
	 */
	public void updateReadTime(String id, String readtime) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("readtime", readtime);
		int flag = db.update("user_mag_table", values, "fileId=?",
				new String[] { id });
		Log.e("mg", "updateReadTime: " + flag);
	}

	public void updateReadProgress(String id, String readProgress) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// readProgress arrives as a string but lands in an integer column. SQLite stores numeric
		// text such as "42" as the integer 42, which getInt later reads back.
		values.put("readProgress", readProgress);
		int flag = db.update("user_mag_table", values, "fileId=?",
				new String[] { id });
		Log.e("mg", "readProgress: " + flag);
	}

	/**
	 * Moves every row whose state equals where to the new state. For example, where 1 and state 3
	 * turns all rows in state 1 into state 3 and logs how many changed.
	 */
	public void updateAllOfflineMagSubean(int where, int state) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("state", state);
		int flag = db.update("user_mag_table", values, "state=?",
				new String[] { where + "" });
		Log.e("mg", "updateOfflineMagSubeanById: " + flag);
	}

	public void deleteAllOfflineMagSubBeans() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// A null where clause deletes every row, and the returned count is the number of rows
		// removed.
		int flag = db.delete("user_mag_table", null, null);
		Log.e("mg", "deleteAllOfflineMagSubBeans:  " + flag);
	}

	/**
	 * Deletes each fileId inside one transaction, so the rows disappear together when it commits.
	 * An id with no matching row deletes 0 and is only logged.
	 */
	public void deleteMultipleOfflineMagSubBean(List<String> magIdLs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			int flag = -1;
			for (String str : magIdLs) {
				flag = db.delete("user_mag_table", "fileId=?",
						new String[] { str });
				Log.e("mg", "deleteMultipleOfflineMagSubBean:  " + flag);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteOfflineMagSubBeanById(String id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// flag is 1 when the row existed and 0 otherwise, since fileId is the primary key.
		int flag = db.delete("user_mag_table", "fileId=?", new String[] { id });
		Log.e("mg", "delete...flag:" + flag);
	}
}
