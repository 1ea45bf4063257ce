/*
 * Holds two message lists in a ViewPager, with site notices on page 0 and system messages on page
 * 1, and moves the pager when the RadioGroup selection changes. The order of the fragment list
 * must match the page indexes used in the checked-change listener. Both ways of leaving, the back
 * key and the top-left button, report RESULT_OK to the caller.
 */
package com.cyvorix.app.activity.myaccount;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.viewinject.core.ViewInjector;
import com.viewinject.core.view.annotation.ViewById;
import com.cyvorix.app.R;
import com.cyvorix.app.activity.myaccount.fragment.MessagesFragment;
import com.cyvorix.app.activity.myaccount.fragment.SiteNoticeFragment;
import com.cyvorix.app.adapter.FragmentListAdapter;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class MessageActivity extends SwipeBackActivity {

    @ViewById(R.id.rg_message)
    private RadioGroup messageTypeGroup;
    @ViewById(R.id.rb_site_notice)
    private RadioButton siteNoticeButton;
    @ViewById(R.id.id_page_vp)
    private ViewPager pageViewPager;
    private SiteNoticeFragment siteNoticeFragment;
    private MessagesFragment systemMessageFragment;
    private FragmentListAdapter pagerAdapter;
    /**
     * The add order below sets the page indexes: the site notice fragment at 0 and the system
     * message fragment at 1.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initViews();
    }

    private void initViews() {
        ViewInjector.inject(this);
        setTopBarTitle("消息");
        siteNoticeFragment = new SiteNoticeFragment();
        systemMessageFragment = new MessagesFragment();

        fragments.add(siteNoticeFragment);
        fragments.add(systemMessageFragment);
        pagerAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);
        pageViewPager.setAdapter(pagerAdapter);
        pageViewPager.setCurrentItem(0);
        // The button is checked before the listener is attached, so this first selection does not
        // fire it; the pager was already set to page 0 just above.
        siteNoticeButton.setChecked(true);
        messageTypeGroup.setOnCheckedChangeListener(checkedChangeListener);
    }

    /**
     * Control runs only from radio to pager. Nothing in this class updates the radio selection
     * when the user swipes the pager.
     */
    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.rb_site_notice:
                    pageViewPager.setCurrentItem(0);
                    break;

                case R.id.rb_system_message:
                    pageViewPager.setCurrentItem(1);
                    break;

                default:
                    break;
            }
        }
    };


    @Override
    public void onBackPressed() {
        // Both exits set RESULT_OK before leaving, so the caller gets the same result however the
        // screen is closed.
        setResult(Activity.RESULT_OK);
        exitWithAnimation();
    }


    @Override
    protected void onLeftClick(View v) {
        setResult(Activity.RESULT_OK);
        exitWithAnimation();
    }
}
