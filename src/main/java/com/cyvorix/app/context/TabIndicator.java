/*
 * Moves a tab underline image and recolours tab labels as a ViewPager scrolls, once it is
 * registered as the pager's page-change listener. The line is placed by setting its left margin to
 * a multiple of a fixed tab width, which is the screen width split evenly across count tabs. While
 * a page is dragged, onPageScrolled moves the line continuously. When a page is chosen,
 * onPageSelected snaps the line into place and moves the highlight colour, with currentIndex
 * shared between the two callbacks.
 */
package com.cyvorix.app.context;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorix.app.util.ScreenUtils;

import java.util.List;

/**
 * 自定义tab
 */
public class TabIndicator implements ViewPager.OnPageChangeListener {
	private ImageView lineView;// 指示线图片
	private double tabWidth;// 每个选项的宽度
	private int currentIndex = 0;// 当前的position
	private List<TextView> tabViews;// tab中显示的文字
	private int screenWidth;
	private int defaultColor;
	private int selectColor;

	/**
	 * @param defaultColor
	 *            默认状态下的字体颜色
	 * @param selectColor
	 *            选中状态下的字体颜色
	 */
	public TabIndicator(ImageView img_tab_line, int count,
			List<TextView> mTextViews, int defaultColor, int selectColor) {
		this.lineView = img_tab_line;
		this.tabViews = mTextViews;
		this.defaultColor = defaultColor;
		this.selectColor = selectColor;
		screenWidth = ScreenUtils.getScreenSize(img_tab_line.getContext()).x;
		// count must be above zero. Example: a 1080 px wide screen with 3 tabs gives tabWidth
		// 360.0, so tab 2 starts at a margin of 720.
		tabWidth = screenWidth * 1.0 / count;
	}

	/**
	 * @param defaultColor
	 *            默认状态下的字体颜色
	 * @param selectColor
	 *            选中状态下的字体颜色
	 */
	public TabIndicator(ImageView img_tab_line, int count,
			List<TextView> mTextViews, String defaultColor, String selectColor) {
		this(img_tab_line, count, mTextViews, Color.parseColor(defaultColor),
				Color.parseColor(selectColor));
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// lineView must sit in a parent whose layout params are MarginLayoutParams, or this cast
		// throws ClassCastException.
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) lineView
				.getLayoutParams();
		// 向前一项滑动时position比currentIndex小1，需要特殊处理
		if (currentIndex == position) {
			lp.leftMargin = (int) ((currentIndex + positionOffset) * tabWidth);
		} else if (currentIndex == position + 1) {
			lp.leftMargin = (int) ((currentIndex + positionOffset - 1) * tabWidth);
		}
		// Scroll reports for any other page pair leave the margin as it was, and onPageSelected
		// corrects it once a page is chosen.
		lineView.setLayoutParams(lp);
	}

	@Override
	public void onPageSelected(int position) {
		// The old tab must be reset before currentIndex moves, or it would keep the selected
		// colour. tabViews needs an entry for every page index.
		tabViews.get(currentIndex).setTextColor(defaultColor);
		currentIndex = position;
		tabViews.get(currentIndex).setTextColor(selectColor);
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) lineView
				.getLayoutParams();
		// Snaps the line to the exact tab start, discarding any truncation left by the drag
		// updates.
		lp.leftMargin = (int) (currentIndex * tabWidth);
		lineView.setLayoutParams(lp);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

}
