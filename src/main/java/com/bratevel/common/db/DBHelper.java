/*
 * Defines the single user_mag_table schema and passes the database name and version 2 to
 * SDSQLiteOpenHelper. It overrides onCreate to build the table and onUpgrade to rebuild it from
 * scratch.
 */
package com.bratevel.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DBHelper extends SDSQLiteOpenHelper {

	/**
	 * fileId is the primary key, which makes the inserts in DBHanlderDao reject duplicate ids.
	 * SQLite does not enforce the TEXT(n) lengths, and twRead defaults to 0 when an insert omits
	 * it.
	 */
	private static final String mag_sql = "CREATE TABLE IF NOT EXISTS user_mag_table "
			+ "(thumbnailURL TEXT(100),"
			+ "fileId TEXT(20)  PRIMARY KEY,"
			+ "attribution TEXT(100),"
			+ "createDate TEXT(100),"
			+ "encryptType integer,"
			+ "icon TEXT(100),"
			+ "path TEXT(100),"
			+ "protectKey TEXT(100),"
			+ "protectType integer,"
			+ "state integer,"
			+ "superId TEXT(20),"
			+ "title TEXT(100),"
			+ "type TEXT(100),"
			+ "url TEXT(100),"
			+ "fileSize float,"
			+ "folderId integer,"
			+ "fileType integer,"
			+ "readProgress integer, readtime TEXT(100), twRead integer default '0',file_tuwen TEXT(100), filesize_tuwen float, xtype_tuwen TEXT(100),state_tuwen integer)";

	public DBHelper(Context context) {
		super(context, "bratevel_db_mag", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建用户杂志目录表
		db.execSQL(mag_sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping before recreating discards every saved row, so raising the version to change
		// the schema also clears all stored offline entries.
		db.execSQL("DROP TABLE IF EXISTS user_mag_table");
		onCreate(db);
	}

}
