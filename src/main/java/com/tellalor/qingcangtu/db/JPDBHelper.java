/*
 * Creates and versions the SQLite file holding one table of goods kept for notification, building
 * the schema on first open.
 */
package com.tellalor.qingcangtu.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class JPDBHelper extends SQLiteOpenHelper {

	private static final String DBNAME = "jkydb.db";
	private String NOTI_NAME = "notigoods";

	public JPDBHelper(Context context, int version) {
		super(context, DBNAME, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ NOTI_NAME
				+ "(znid int(10),title varchar(1000),picurl varchar(500),sprice varchar(10),cprice varchar(10),status int(1),"
				+ "starttime INTEGER(15),endtime INTEGER(15)," +
						"link varchar(300),only int(1), ismail int(1), tbflag int(1), zctag varchar(15))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only an upgrade whose target is version 4 drops and recreates the table, which discards
		// every stored row; other targets leave the schema unchanged.
		if (newVersion == 4) {
			db.execSQL("DROP TABLE IF EXISTS " + NOTI_NAME);
			onCreate(db);
		}
	}

}
