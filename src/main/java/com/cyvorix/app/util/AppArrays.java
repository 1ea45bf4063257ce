/*
 * Static lookup tables filled once when the class first loads, from the application instance's
 * resources and from dp-to-pixel conversions. That instance must already exist at first use, and
 * later configuration changes are not reflected because nothing reloads these arrays.
 */
package com.cyvorix.app.util;

import com.cyvorix.app.R;
import com.cyvorix.app.application.MyApplication;

public class AppArrays {

	// 功能点字符串
	public static String[] functionNames = MyApplication
			.getInstance().getResources().getStringArray(R.array.function_name);
	// 功能点图标集合
	public static int[] functionIcons = CommonUtils.getResourceIds(MyApplication
			.getInstance(), R.array.function_icon__id);

	public static String[] personNames = MyApplication.getInstance()
			.getResources().getStringArray(R.array.person);

	public static String[] enterpriseNames = MyApplication
			.getInstance().getResources().getStringArray(R.array.enterprise);

	
	/**
	 * dp转换为px后的尺寸数据
	 */
	public static int[] lineHeights = new int[] { ScreenUtils.dipToPx(1),
			ScreenUtils.dipToPx(1), ScreenUtils.dipToPx(6),
			ScreenUtils.dipToPx(1), ScreenUtils.dipToPx(1),
			ScreenUtils.dipToPx(6), ScreenUtils.dipToPx(1) };
	/**
	 * dp转换为px后的尺寸数据
	 */
	public static int[] lineMarginLefts = {0,ScreenUtils.dipToPx(48),0,ScreenUtils.dipToPx(48),
		ScreenUtils.dipToPx(48),0,ScreenUtils.dipToPx(48)};
}
