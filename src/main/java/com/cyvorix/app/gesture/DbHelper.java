/*
 * Opens the app's SQLite database at version 1 and creates a single gesture_password table mapping
 * a phone number to a stored gesture string, for use by GesturePasswordManager.
 */
package com.cyvorix.app.gesture;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

	public DbHelper(Context context) {
		super(context, "cyvorix", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// phoneNo has no unique constraint, so repeated inserts for one number leave several rows.
		String createTable = "CREATE TABLE gesture_password"
				+ " (_ID integer primary key autoincrement,phoneNo text,"
				+ "gesturePassword text)";
		db.execSQL(createTable);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and rebuilds it, so all stored rows are lost.
		db.execSQL("DROP TABLE IF EXISTS gesture_password");
		onCreate(db);
	}
}
