/*
 * Screen size and dp-to-pixel conversion read display metrics. getScreenSize uses the caller's
 * context, while the conversions use the application instance's resources.
 */
package com.cyvorix.app.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.cyvorix.app.application.MyApplication;

public class ScreenUtils {

	/**
	 * 获取屏幕宽高（像素）
	 */
	public static Point getScreenSize(Context context) {
		Resources resources = context.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		return new Point(dm.widthPixels, dm.heightPixels);
	}
	
	private static DisplayMetrics getDisplayMetrics() {
		return MyApplication.getInstance().getResources().getDisplayMetrics();
	}

    
    /**
     * dp转像素
     */
    public static int dipToPx(int size) {
        final DisplayMetrics displayMetrics = getDisplayMetrics();
        
        // An int argument selects this overload, which truncates: at density 1.5, 3 dp gives 4.5
        // and returns 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, displayMetrics);
    }
    
    /**
     * dp转像素（四舍五入）
     */
    public static int dipToPx(float dipValue) {
        final float scale = getDisplayMetrics().density;
        // Adds 0.5 before truncating in order to round: at density 1.5, 3 dp gives 4.5 + 0.5 = 5.
        return (int) (dipValue * scale + 0.5f);
    }
}
