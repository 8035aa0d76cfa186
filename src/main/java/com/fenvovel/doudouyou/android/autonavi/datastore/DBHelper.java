/*
 * Creates and migrates the local SQLite schema for chat messages and error log entries. onCreate
 * builds both tables at the latest layout. onUpgrade adds later columns step by step, and drops
 * and recreates both tables empty when those steps do not reach the requested version.
 */
package com.fenvovel.doudouyou.android.autonavi.datastore;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Fresh databases get every column the upgrade steps add, so new and fully migrated tables
		// share the same column names.
		db.execSQL("create table " + "userchat_message" + "( "
				+ "rowid integer primary key autoincrement," + "loginuserid long not null," + "userid long not null,"
				+ "nickname text not null," + "imageurl text," + "senderuserid long not null,"
				+ "sendernickname text not null," + "chattime long not null," + "message text," + "type integer not null,"
				+ "usertype integer not null," + "messageid text not null," + "messagestate integer,"
				+ "messagetype integer not null," + "messageremark text," + "mediaduration long,"
				+ "mediadescription text," + "mediaeventid long" + ")");

		// error_time is the primary key, so two entries with the same time value collide.
		db.execSQL("CREATE TABLE IF NOT EXISTS  " + "error_log" + "( "
				+ "error_time" + " LONG PRIMARY KEY," + "error_type" + " VARCHAR,"
				+ "error_network" + " VARCHAR," + "error_message" + " VARCHAR,"
				+ "error_location" + " VARCHAR," + "phone_os_version" + " VARCHAR,"
				+ "error_client_version" + " VARCHAR" + ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Records how far migration got; each case sets it to the version it reached.
		int upgradeVersion = oldVersion;
		// Cases have no break and fall through: starting at 2 runs the steps for 2, 3 and 4 in
		// order and ends with upgradeVersion 5.
		switch (oldVersion) {
			case 2:
				StringBuffer addMsgidColumn = new StringBuffer();
				addMsgidColumn.append("ALTER TABLE ").append("userchat_message")
						.append(" ADD COLUMN ").append("messageid ").append("text not null default('')");
				db.execSQL(addMsgidColumn.toString());

				StringBuffer addMessageStateColumn = new StringBuffer();
				addMessageStateColumn.append("ALTER TABLE ").append("userchat_message")
						.append(" ADD COLUMN ").append("messagestate ").append("integer ");
				db.execSQL(addMessageStateColumn.toString());
				upgradeVersion = 3;

			case 3:
				StringBuffer addMsgTypeColumn = new StringBuffer();
				addMsgTypeColumn.append("ALTER TABLE ").append("userchat_message")
						.append(" ADD COLUMN ").append("messagetype ").append("integer not null default(0)");
				db.execSQL(addMsgTypeColumn.toString());

				StringBuffer addMsgRemarkColumn = new StringBuffer();
				addMsgRemarkColumn.append("ALTER TABLE ").append("userchat_message")
						.append(" ADD COLUMN ").append("messageremark ").append("text ");
				db.execSQL(addMsgRemarkColumn.toString());

				StringBuffer addMediaDurationColumn = new StringBuffer();
				addMediaDurationColumn.append("ALTER TABLE ").append("userchat_message")
						.append(" ADD COLUMN ").append("mediaduration ").append("long ");
				db.execSQL(addMediaDurationColumn.toString());
				upgradeVersion = 4;

			case 4:

				StringBuffer addMediaDespColumn = new StringBuffer();
				addMediaDespColumn.append("ALTER TABLE ").append("userchat_message")
						.append(" ADD COLUMN ").append("mediadescription ").append("text ");
				db.execSQL(addMediaDespColumn.toString());

				StringBuffer addMediaEventidColumn = new StringBuffer();
				addMediaEventidColumn.append("ALTER TABLE ").append("userchat_message")
						.append(" ADD COLUMN ").append("mediaeventid ").append("text ");
				db.execSQL(addMediaEventidColumn.toString());
				upgradeVersion = 5;

			case 5:

			// If oldVersion is 2 and newVersion is 5, upgradeVersion ends at 5 and the data is
			// kept. If oldVersion is 1 (no matching case) or newVersion is above 5, the values
			// differ. Both tables are then dropped and recreated empty, losing all stored messages
			// and logs.
			default:
				if (upgradeVersion != newVersion) {
					db.execSQL("drop table if exists " + "userchat_message"); // 删除原表
					db.execSQL("drop table if exists " + "error_log"); // 删除原表
					onCreate(db); // 重新创建表
				}
		}

	}
}
