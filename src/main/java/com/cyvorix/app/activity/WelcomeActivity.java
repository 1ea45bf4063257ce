/*
 * Shows a swipeable guide of three GIF pages followed by a final page with a button. A dot
 * indicator slides under the pages: its width is measured before each draw, and it moves by that
 * width times the page index. When a page is selected its GIF restarts, and the button stores the
 * first-start flag.
 */
package com.cyvorix.app.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.cyvorix.app.R;
import com.cyvorix.app.activity.guide.ViewPagerAdapter;
import com.cyvorix.app.base.BaseActivity;
import com.cyvorix.app.util.PrefsStore;
import com.cyvorix.app.view.GifView;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class WelcomeActivity extends BaseActivity {

	/**
	 * Three entries give pages 0 to 2; the button page appended in initGuide becomes page 3.
	 */
	private int[] guideResIds = new int[] { R.raw.start_loading, R.raw.start_loading, R.raw.start_loading };
	private List<View> guidePages = new ArrayList<View>();
	/**
	 * Holds the last selected page and serves as the start point of the dot animation, so it must
	 * be updated only after moveCurDot has run.
	 */
	private int currentPage = 0;
	private int dotWidth;
	private ImageView curDot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		initGuide();
	}

	private void initGuide() {
		for (int i = 0; i < guideResIds.length; i++) {
			GifView mGifView = new GifView(this);
			mGifView.setMovieResource(guideResIds[i]);
			mGifView.restart();
			RelativeLayout layout = new RelativeLayout(this);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			layout.setBackgroundColor(Color.WHITE);
			layout.setGravity(Gravity.CENTER);
			layout.addView(mGifView, params);
			guidePages.add(layout);
		}
		View mView = View.inflate(this, R.layout.view_guidpage, null);
		Button btn_gomain = (Button) mView.findViewById(R.id.btn_gomain);
		btn_gomain.setOnClickListener(btnClickListener);
		guidePages.add(mView);
		curDot = (ImageView) findViewById(R.id.cur_dot);
		curDot.getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener() {

			// Returning true lets every draw go ahead; the width is read again before each draw,
			// so it is known once the dot has been laid out.
			@Override
			public boolean onPreDraw() {
				dotWidth = curDot.getWidth();
				return true;
			}
		});
		ViewPagerAdapter adapter = new ViewPagerAdapter(guidePages);
		ViewPager pager = (ViewPager) findViewById(R.id.showwelom_page);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				moveCurDot(position);
				// Page 3 is the inflated button page, which holds no GifView, so it is skipped
				// instead of being cast.
				if (position != 3) {
					RelativeLayout mRelativeLayout = (RelativeLayout) guidePages.get(position);
					GifView mGifView = (GifView) mRelativeLayout.getChildAt(0);
					mGifView.restart();
				}
				currentPage = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private void moveCurDot(int position) {
		// Moves the dot from the old page's offset to the new one. For example, with a 20 px dot,
		// going from page 0 to page 2 moves it from 0 px to 40 px. Fill-after keeps the dot at its
		// end position.
		TranslateAnimation anim = new TranslateAnimation(dotWidth * currentPage, dotWidth * position, 0, 0);
		anim.setDuration(300);
		anim.setFillAfter(true);
		curDot.startAnimation(anim);
	}

	private OnClickListener btnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			finishGuide(0);
		}
	};

	private void finishGuide(int seconds) {
		// The key and the value are the same string; the button passes 0 seconds, so the posted
		// Runnable has no delay.
		PrefsStore.put(this, "isFirstStart", "isFirstStart");
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

			}
		}, seconds * 1000);
	}
}
