/*
 * ViewPager calls this for each visible page with its offset, where 0 is centred and -1 or 1 is
 * one full page away. The values set here replace the pager's default slide.
 */
package com.cyvorix.app.context;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 翻页效果：左边的页面正常滑出，右边的页面停在原处淡入并放大
 */
public class PageTransformer implements ViewPager.PageTransformer {

	private static final float MIN_SCALE = 0.75f;

	@Override
	public void transformPage(View page, float position) {
		if (position <= -1 || position >= 1) {
			// 屏幕外的页面
			page.setAlpha(0f);
		} else if (position <= 0) {
			// 向左滑出的页面：与普通滑动相同
			page.setAlpha(1f);
			page.setTranslationX(0f);
			page.setScaleX(1f);
			page.setScaleY(1f);
		} else {
			// 右边进入的页面：抵消滑动，原地淡入并从MIN_SCALE放大
			page.setAlpha(1 - position);
			page.setTranslationX(page.getWidth() * -position);
			// At position 0.5 the page is half transparent, shifted back by half its width, and
			// scaled to 0.75 + 0.25 * 0.5 = 0.875.
			float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
			page.setScaleX(scale);
			page.setScaleY(scale);
		}
	}
}
