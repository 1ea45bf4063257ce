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
	 * @param mGesturePasswordDao
	 */
	public void insert(GesturePassword mGesturePasswordDao) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("phoneNo", mGesturePasswordDao.getPhoneNo());
			values.put("gesturePassword",
					mGesturePasswordDao.getGesturePassword());
			db.insert("gesture_password", null, values);
		} catch (Exception e) {
		} finally {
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
		GesturePassword mGesturePasswordDao = new GesturePassword();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(
				"select * from gesture_password where phoneNo=?",
				new String[] { phoneNo });
		if (cursor.moveToNext()) {
			mGesturePasswordDao.setGesturePassword(cursor.getString(cursor
					.getColumnIndex("gesturePassword")));
			mGesturePasswordDao.setPhoneNo(cursor.getString(cursor
					.getColumnIndex("phoneNo")));
		}
		cursor.close();
		closeDb();
		return mGesturePasswordDao;
	}

	/**
	 * 根据手机号修改密码
	 * 
	 * @param mGesturePasswordDao
	 * @return
	 */
	public boolean update(GesturePassword mGesturePasswordDao) {
		boolean result = true;
		int rawCount = -1;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ContentValues cv = new ContentValues();
		String[] whereArgs = new String[] { mGesturePasswordDao.getPhoneNo() };
		cv.put("phoneNo", mGesturePasswordDao.getPhoneNo());
		cv.put("gesturePassword", mGesturePasswordDao.getGesturePassword());
		try {
			rawCount = db.update("gesture_password", cv, "phoneNo=?", whereArgs);
		} catch (Exception e) {
		} finally {
			closeDb();
		}
		if (rawCount > 0) {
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
		if (dbHelper != null) {
			dbHelper.close();
		}
	};
}
