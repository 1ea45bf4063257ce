/*
 * Shows full-screen images of a bid's collateral in a swipeable pager. The item list arrives in
 * the "images" extra and the starting index in the "position" extra. Each page is built in code as
 * a black frame holding a centred image, loaded from the server path, and an "n/total" counter.
 * The top-bar title follows the selected page's item title.
 */
package com.cyvorix.app.activity.home;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.viewinject.core.ViewInjector;
import com.viewinject.core.view.annotation.ViewById;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyvorix.app.R;
import com.cyvorix.app.activity.guide.ViewPagerAdapter;
import com.cyvorix.app.activity.home.model.BidCollateral;
import com.cyvorix.app.application.MyApplication;
import com.cyvorix.app.base.BaseActivity;
import com.cyvorix.app.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/> 类描述: 查看大图 Activity
 * </p>
 * <p/>
 */
public class SpaceImageDetailActivity extends BaseActivity {
	
	@ViewById(R.id.viewpage_img)
	private ViewPager imageViewPager;
	
	/**
	 * This indexes bidCollaterals and selects the first page shown.
	 */
	private int currentPosition;
	
	private ArrayList<BidCollateral> bidCollaterals;
	
	// 翻页时更新标题
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageSelected(int position) {
				// Position equals the list index, because initViews adds exactly one page per item
				// in list order.
				titleView.setText(bidCollaterals.get(position).getTitle());
			}
		};
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_space_image_detail);
		this.initViews();
	}
	
	/**
	 * 描述：所有控件初始化
	 */
	private void initViews() {
		ViewInjector.inject(this);
		// 得到Intent携带的图片的list
		this.bidCollaterals = this.getIntent().getParcelableArrayListExtra("images");
		this.currentPosition = this.getIntent().getIntExtra("position", -1);
		// The "position" extra must be a valid index into the list; when the extra is missing, the
		// default is -1.
		this.setTopBarTitle(this.bidCollaterals.get(this.currentPosition).getTitle(), "", Color.BLACK);
		this.lineView.setVisibility(View.GONE);
		
		this.titleView.setTextColor(Color.WHITE);
		this.leftView.setBackgroundResource(R.drawable.icon_left_white);
		List<View> views = new ArrayList<View>();
		
		for (int i=0; i<this.bidCollaterals.size(); ++i) {
			FrameLayout layout = new FrameLayout(this);
			FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			imgParams.gravity = Gravity.CENTER;
			layout.setBackgroundColor(Color.BLACK);
			ImageView img = new ImageView(this);
			ViewGroup.LayoutParams imgLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			img.setLayoutParams(imgLayoutParams);
			// The image URL is the server base URL followed by the item's file path.
			ImageLoader.getInstance().displayImage(MyApplication.SERVER_URL + this.bidCollaterals.get(i).getFile_path(), img);
			TextView countView = new TextView(this);
			countView.setTextColor(Color.WHITE);
			// Java adds before it concatenates here, so i = 0 with 4 items gives "1/4".
			countView.setText(i+1 + "/" + this.bidCollaterals.size());
			countView.setTextSize(18);
			FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			textParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			// The counter sits 24 dp, converted to pixels, above the bottom edge.
			textParams.bottomMargin = ScreenUtils.dipToPx(24);
			
			layout.addView(img, imgParams);
			layout.addView(countView, textParams);
			views.add(layout);
		}

		ViewPagerAdapter adapter = new ViewPagerAdapter(views);
		this.imageViewPager.setAdapter(adapter);
		this.imageViewPager.setCurrentItem(this.currentPosition);
		// The listener is attached after setCurrentItem, so the starting title comes from the
		// setTopBarTitle call above and not from onPageSelected.
		this.imageViewPager.setOnPageChangeListener(this.pageChangeListener);
	}
	
	@Override
	protected void onLeftClick(View v) {
		// The top bar's left button behaves the same as the system back button.
		this.onBackPressed();
	}

}
