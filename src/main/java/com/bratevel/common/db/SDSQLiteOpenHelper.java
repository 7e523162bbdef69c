/*
 * Points SQLiteOpenHelper at a full path built by ConstantUtil instead of a bare name, and makes
 * that path's folders before the helper opens the file.
 */
package com.bratevel.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bratevel.common.util.ConstantUtil;

/**
 * A SQLiteOpenHelper whose database file lives in the app's folder on external storage, so the
 * download records stay beside the downloaded files.
 */
public abstract class SDSQLiteOpenHelper extends SQLiteOpenHelper {

	public SDSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, getDatabasePath(name), factory, version);
	}

	private static String getDatabasePath(String name) {
		String path = ConstantUtil.getDatabasePath(name);
		// This runs inside the super(...) argument because nothing may run before super. The db
		// folder has to exist before SQLite creates the file there.
		ConstantUtil.creatFile(path);
		return path;
	}
}
