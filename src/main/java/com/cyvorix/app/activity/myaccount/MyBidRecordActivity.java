/*
 * Lists the user's bid records on two pages, borrowing and transfer, switched by a radio group.
 * Leaving the screen by the back key or by the top bar's left button follows one rule. When the
 * "bidrecord" extra is 49, the normal back navigation runs; otherwise jumpToMain opens
 * MainActivity and closes this screen.
 */
package com.cyvorix.app.activity.myaccount;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.viewinject.core.ViewInjector;
import com.viewinject.core.view.annotation.ViewById;
import com.cyvorix.app.R;
import com.cyvorix.app.activity.MainActivity;
import com.cyvorix.app.activity.myaccount.fragment.BidRecordBorrowingFragment;
import com.cyvorix.app.activity.myaccount.fragment.BidRecordTransferFragment;
import com.cyvorix.app.adapter.FragmentListAdapter;
import com.cyvorix.app.util.ActivityJumper.JumpBuilder;
import com.cyvorix.app.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/** 我的投标记录 **/
public class MyBidRecordActivity extends SwipeBackActivity {
	@ViewById(R.id.rg_bid_record)
	private RadioGroup bidRecordGroup;
	@ViewById(R.id.rb_borrowing)
	private RadioButton borrowingButton;
	@ViewById(R.id.id_page_vp)
	private ViewPager viewPager;

	private int jumpTag;

	private int bidRecordType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_bid_record);
		initViews();
	}

	private void initViews() {
		ViewInjector.inject(this);
		setTopBarTitle("我的投标记录");
		jumpTag = getIntent().getIntExtra("jumpBundle", -1);

		// A missing extra reads as -1, which takes the jumpToMain path on exit.
		bidRecordType = getIntent().getIntExtra("bidrecord", -1);
		BidRecordBorrowingFragment mBidRecordBorrowingFragment = new BidRecordBorrowingFragment();
		BidRecordTransferFragment mBidRecordTransferFragment = new BidRecordTransferFragment();
		List<Fragment> mFragmentList = new ArrayList<>();
		mFragmentList.add(mBidRecordBorrowingFragment);
		mFragmentList.add(mBidRecordTransferFragment);

		FragmentListAdapter mFragmentAdapter = new FragmentListAdapter(getSupportFragmentManager(), mFragmentList);
		viewPager.setAdapter(mFragmentAdapter);
		viewPager.setCurrentItem(0);

		// The button is checked before the listener is attached, so this initial check does not
		// fire onCheckedChanged; the pager is already on page 0.
		borrowingButton.setChecked(true);
		bidRecordGroup.setOnCheckedChangeListener(checkedListener);
	}

	private RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Ids other than the two buttons fall through with no page change.
			switch (checkedId) {
			case R.id.rb_borrowing:
				viewPager.setCurrentItem(0);
				break;
			case R.id.rb_transfer:
				viewPager.setCurrentItem(1);
				break;
			}
		}
	};

	// bidrecord 为 49 时正常返回，否则回到首页
	@Override
	public void onBackPressed() {
		if (bidRecordType==49) {
			super.onBackPressed();
		}else {
			jumpToMain();
		}
	}

	@Override
	protected void onLeftClick(View leftView) {
		// This uses the same rule as onBackPressed, so the top-bar button and the back key leave
		// the same way.
		if (bidRecordType==49) {
			super.onLeftClick(leftView);
		}else {
			jumpToMain();
		}
	}

	private void jumpToMain() {
		// The keyboard is hidden before leaving. MainActivity receives jumpBundle 17, and
		// setFinishAfter(true) asks the jumper to finish this screen after the launch.
		SystemUtils.hideKeyboard(MyBidRecordActivity.this);
		Bundle mBundle = new Bundle();
		mBundle.putInt("jumpBundle", 17);
		new JumpBuilder().setLauncher(MyBidRecordActivity.this).setExtras(mBundle)
				.setFinishAfter(true).setTargetClass(MainActivity.class).start();
	}
}
