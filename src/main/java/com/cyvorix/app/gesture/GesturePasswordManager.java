/*
 * Reads and writes gesture_password rows through DbHelper, keyed by phone number. Each method gets
 * a database from the helper, runs one statement and closes the helper before returning, so no
 * connection stays open between calls and the next call reopens it. Rows are matched only on
 * phoneNo, which the table does not keep unique.
 */
package com.cyvorix.app.gesture;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class GesturePasswordManager {
	private DbHelper dbHelper = null;

	public GesturePasswordManager(Context context) {
		dbHelper = new DbHelper(context);
	}

	/**
	 * 插入数据
	 * 
	 * @param mGesturePassword
	 */
	public void insert(GesturePassword mGesturePassword) {
		// Nothing stops duplicates: inserting a number that already exists adds a second row.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("phoneNo", mGesturePassword.getPhoneNo());
			values.put("gesturePassword",
					mGesturePassword.getGesturePassword());
			db.insert("gesture_password", null, values);
		} catch (Exception e) {
		} finally {
			// Closes the helper whether the insert worked or threw. Any exception is caught and
			// not rethrown.
			closeDb();
		}

	}

	/**
	 * 通过手机号查询
	 * 
	 * @param phoneNo
	 * @return
	 */
	public GesturePassword findByPhoneNo(String phoneNo) {
		// When no row matches, this empty object is returned with both fields null, never null
		// itself.
		GesturePassword mGesturePassword = new GesturePassword();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(
				"select * from gesture_password where phoneNo=?",
				new String[] { phoneNo });
		// Only the first matching row is read, even if duplicates exist.
		if (cursor.moveToNext()) {
			mGesturePassword.setGesturePassword(cursor.getString(cursor
					.getColumnIndex("gesturePassword")));
			mGesturePassword.setPhoneNo(cursor.getString(cursor
					.getColumnIndex("phoneNo")));
		}
		cursor.close();
		closeDb();
		return mGesturePassword;
	}

	/**
	 * 根据手机号修改密码
	 * 
	 * @param mGesturePassword
	 * @return
	 */
	public boolean update(GesturePassword mGesturePassword) {
		boolean result = true;
		int rowCount = -1;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ContentValues cv = new ContentValues();
		String[] whereArgs = new String[] { mGesturePassword.getPhoneNo() };
		cv.put("phoneNo", mGesturePassword.getPhoneNo());
		cv.put("gesturePassword", mGesturePassword.getGesturePassword());
		try {
			// Every row with this phone number is rewritten, so duplicates all get the same
			// gesture string.
			rowCount = db.update("gesture_password", cv, "phoneNo=?", whereArgs);
		} catch (Exception e) {
		} finally {
			closeDb();
		}
		// The result is true only when at least one row changed. No match, or an exception, leaves
		// rowCount at 0 or -1 and gives false.
		if (rowCount > 0) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * 关闭数据库
	 */
	public void closeDb() {
		// Closing the helper closes its open database. A later getReadableDatabase or
		// getWritableDatabase call opens it again.
		if (dbHelper != null) {
			dbHelper.close();
		}
	};
}
