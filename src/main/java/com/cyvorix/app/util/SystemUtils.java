/*
 * Static device and app helpers. Most of them use the application context from MyApplication, so
 * they can be called without an activity, while the keyboard helpers need the activity whose
 * window holds focus.
 */
package com.cyvorix.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.cyvorix.app.application.MyApplication;

import java.io.File;

/**
 * 常用的一些方法
 * 
 */
public class SystemUtils {

	// 得到全局的上下文
	private static Context getAppContext() {
		return MyApplication.getInstance();
	}

	/**
	 * 获得程序包基本信息
	 * 
	 * @return PackageInfo
	 */
	public static PackageInfo getPackageInfo() {
		PackageInfo info = null;
		try {
			info = getAppContext().getPackageManager().getPackageInfo(
					getAppContext().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Returns null when the package lookup throws NameNotFoundException.
		return info;
	}

	// 启动对apk的安装
	public static void openApk(File apkfile) {
		if (!apkfile.exists()) {
			ToastUtils.showToast(getAppContext(), "文件不存在");
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK,
			// because there is no calling activity task to join.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.parse("file://" + apkfile.toString()),
					"application/vnd.android.package-archive");
			getAppContext().startActivity(intent);
		}
	}

	// 获取Mac地址
	public static String getMacAddress() {
		WifiManager wifi = (WifiManager) getAppContext().getSystemService(
				Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	/** 获取设备的唯一标识 --- device_id */

	public static String getDeviceId() {
		TelephonyManager tm = (TelephonyManager) getAppContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	/**
	 * 网络是否可用
	 * 
	 * @return
	 */
	public static boolean isNetworkConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getAppContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();

		if (networkInfos != null) {
			for (int i = 0, count = networkInfos.length; i < count; i++) {
				// Returns true as soon as any network reports CONNECTED. A null array or no
				// connected network gives false.
				if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 隐藏键盘
	 * 
	 * @param mActivity
	 */
	public static void hideKeyboard(Activity mActivity, EditText mEditText) {
		InputMethodManager imm = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}

	/**
	 * 隐藏键盘
	 * 
	 * @param mActivity
	 */
	public static void hideKeyboard(Activity mActivity) {
		// peekDecorView returns null before the window's decor exists, and in that case there is
		// no keyboard to hide, so nothing is done.
		View view = mActivity.getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) mActivity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
	public static void showKeyboard(Activity mActivity, EditText mEditText) {
		InputMethodManager imm = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard open until it is hidden explicitly, for example through
		// hideKeyboard.
		imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
	}

}
