/*
 * Repayment calendar screen that holds two fragments in a ViewPager: index 0 is the list view
 * (RepayTabFragment) and index 1 is the calendar view (RepayCalendarFragment). It opens on index
 * 1. The top bar's right text names the view the user can switch to, and toggleListener changes
 * that text and the current page together.
 */
package com.cyvorix.app.activity.myaccount;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.viewinject.core.ViewInjector;
import com.viewinject.core.view.annotation.ViewById;
import com.cyvorix.app.R;
import com.cyvorix.app.activity.myaccount.fragment.RepayCalendarFragment;
import com.cyvorix.app.activity.myaccount.fragment.RepayTabFragment;
import com.cyvorix.app.adapter.FragmentListAdapter;
import com.cyvorix.app.context.PageTransformer;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class ReturnMoneyCalendarActivity extends SwipeBackActivity {

    @ViewById(R.id.id_page_vp)
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_money_calendar);
        initViews();
    }

    private void initViews() {
        ViewInjector.inject(this);
        // The right label starts as "列表形式" to match the calendar page shown first, since the label
        // names the other view.
        setTopBarTitle("回款日历", "列表形式");
        RepayTabFragment mListStyleFragment = new RepayTabFragment();
        RepayCalendarFragment mCalendarStyleFragment = new RepayCalendarFragment();
        List<Fragment> mFragmentList = new ArrayList<>();
        // The order of insertion sets the page indexes, and toggleListener relies on them: the
        // list fragment is 0 and the calendar fragment is 1.
        mFragmentList.add(mListStyleFragment);
        mFragmentList.add(mCalendarStyleFragment);
        FragmentListAdapter mFragmentAdapter = new FragmentListAdapter(getSupportFragmentManager(), mFragmentList);
        pager.setAdapter(mFragmentAdapter);
        pager.setCurrentItem(1);
        pager.setPageTransformer(true, new PageTransformer());
        // toggleListener is a field initialised when the instance is constructed, so it is already
        // non-null when initViews runs.
        rightView.setOnClickListener(toggleListener);
    }

    /**
     * 切换页面的点击事件监听
     */
    private View.OnClickListener toggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView right = rightView;
            // The current label decides the action: "日历形式" switches to page 1 and "列表形式" switches
            // to page 0. Any other text leaves both the label and the page unchanged.
            if (TextUtils.equals("日历形式", right.getText().toString())) {
                right.setText("列表形式");
                pager.setCurrentItem(1);
            } else if (TextUtils.equals("列表形式", right.getText().toString())) {
                right.setText("日历形式");
                pager.setCurrentItem(0);
            }
        }
    };
}
