/*
 * Shows the user's money records as four swipeable pages (all, recharge, withdraw and deal), each
 * with a tab label above it. initViews injects the views and pairs each label with a fragment in
 * the same order. It hands both lists to a TabIndicator attached as the ViewPager's page listener,
 * then initLineWidth sizes the indicator line to one tab. A tap on a label jumps the ViewPager to
 * the matching index, so the list order in initViews and the indices in onClick must stay in step.
 */
package com.cyvorix.app.activity.myaccount;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.viewinject.core.ViewInjector;
import com.viewinject.core.view.annotation.ViewById;
import com.cyvorix.app.R;
import com.cyvorix.app.activity.myaccount.fragment.AllRecordFragment;
import com.cyvorix.app.activity.myaccount.fragment.DealRecordFragment;
import com.cyvorix.app.activity.myaccount.fragment.EchargeRecordFragment;
import com.cyvorix.app.activity.myaccount.fragment.WithdrawRecordFragment;
import com.cyvorix.app.adapter.FragmentListAdapter;
import com.cyvorix.app.context.TabIndicator;
import com.cyvorix.app.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class MoneyRecordActivity extends SwipeBackActivity implements View.OnClickListener {
	@ViewById(R.id.tv_all)
	private TextView tvAll;
	@ViewById(R.id.tv_recharge)
	private TextView tvRecharge;
	@ViewById(R.id.tv_withdraw)
	private TextView tvWithdraw;
	@ViewById(R.id.tv_deal)
	private TextView tvDeal;
	@ViewById(R.id.img_tab_line)
	private ImageView imgTabLine;
	@ViewById(R.id.id_page_vp)
	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_record);
		// initViews must run first, because imgTabLine is assigned by ViewInjector.inject and
		// initLineWidth would otherwise read a null field.
		initViews();
		initLineWidth();
	}

	private void initViews() {
		ViewInjector.inject(this);
		setTopBarTitle("资金记录");
		// Page 0 is shown first, so its label starts in the same active colour that is later
		// passed to the indicator.
		tvAll.setTextColor(Color.parseColor("#FF9922"));
		
		List<TextView> mTextViews = new ArrayList<>();
		mTextViews.add(tvAll);
		mTextViews.add(tvRecharge);
		mTextViews.add(tvWithdraw);
		mTextViews.add(tvDeal);
		List<Fragment> mFragmentList = new ArrayList<>();
		mFragmentList.add(new AllRecordFragment());
		mFragmentList.add(new EchargeRecordFragment());
		mFragmentList.add(new WithdrawRecordFragment());
		mFragmentList.add(new DealRecordFragment());
		
		FragmentListAdapter mFragmentAdapter = new FragmentListAdapter(getSupportFragmentManager(), mFragmentList);
		viewPager.setAdapter(mFragmentAdapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new TabIndicator(imgTabLine, mFragmentList.size(), mTextViews, "black", "#FF9922"));
		
		tvAll.setOnClickListener(this);
		tvRecharge.setOnClickListener(this);
		tvWithdraw.setOnClickListener(this);
		tvDeal.setOnClickListener(this);
	}
	
	// 指示线宽度为屏幕的四分之一
	private void initLineWidth() {
		int screenWidth = ScreenUtils.getScreenSize(this).x;
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imgTabLine.getLayoutParams();
		// For example, a screen 1080 px wide gives a 270 px line, one tab's width. The cast above
		// requires the line's parent to be a FrameLayout, or it throws ClassCastException.
		lp.width = screenWidth / 4;
		imgTabLine.setLayoutParams(lp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_all:
			// Passing false switches pages at once, without the ViewPager's smooth-scroll
			// animation.
			viewPager.setCurrentItem(0, false);
			break;
		case R.id.tv_recharge:
			viewPager.setCurrentItem(1, false);
			break;
		case R.id.tv_withdraw:
			viewPager.setCurrentItem(2, false);
			break;
		case R.id.tv_deal:
			viewPager.setCurrentItem(3, false);
			break;
		default:
			break;
		}
	}
}
