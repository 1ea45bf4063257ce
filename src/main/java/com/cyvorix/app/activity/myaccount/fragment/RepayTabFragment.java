/*
 * Hosts two child fragments in a pager under a radio group, and keeps the checked button and the
 * visible page in step in both directions. initViews injects the views and builds the pages with
 * the child fragment manager. It attaches both listeners only after the initial page and button
 * are set.
 */
package com.cyvorix.app.activity.myaccount.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.viewinject.core.ViewInjector;
import com.viewinject.core.view.annotation.ViewById;
import com.cyvorix.app.R;
import com.cyvorix.app.adapter.FragmentListAdapter;
import com.cyvorix.app.base.BaseFragment;
import com.cyvorix.app.view.BanSlidingViewPager;

import java.util.ArrayList;
import java.util.List;

public class RepayTabFragment extends BaseFragment {

    private View rootView;

    @ViewById(value = R.id.rg_repay_money_list)
    private RadioGroup radioGroup;

    @ViewById(value = R.id.rb_norepay_money)
    private RadioButton norepayRadio;

    @ViewById(value = R.id.rb_repayed_money)
    private RadioButton repaidRadio;

    @ViewById(value = R.id.id_page_vp)
    private BanSlidingViewPager pager;

    /**
     * Codes 0 and 1, the same numbers as the pager indexes used below.
     */
    public enum RepayTabType {
        nopayment(0),
        payment(1);

        final int code;

        RepayTabType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_style, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {
        // Injection must run before any @ViewById field is touched.
        ViewInjector.inject(this, rootView);

        NoPaymentFragment mNoPaymentFragment = new NoPaymentFragment();
        PaymentedFragment mPaymentedFragment = new PaymentedFragment();
        // List order fixes the page indexes: NoPaymentFragment is page 0 and PaymentedFragment
        // page 1, matching the radio mapping in checkedListener.
        List<Fragment> mFragmentList = new ArrayList<Fragment>();
        mFragmentList.add(mNoPaymentFragment);
        mFragmentList.add(mPaymentedFragment);

        // The child fragment manager makes the pages nested fragments owned by this fragment.
        FragmentListAdapter mFragmentAdapter = new FragmentListAdapter(getChildFragmentManager(), mFragmentList);
        pager.setPagingEnabled(true);
        pager.setAdapter(mFragmentAdapter);
        pager.setCurrentItem(0);

        // Listeners are attached after page 0 and the first button are set, so the initial state
        // fires no callbacks.
        pager.addOnPageChangeListener(pageChangeListener);

        norepayRadio.setChecked(true);
        radioGroup.setOnCheckedChangeListener(checkedListener);
    }

    /**
     * Maps button ids to page indexes; other ids are ignored.
     */
    private RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.rb_norepay_money:
                    pager.setCurrentItem(0);
                    break;
                case R.id.rb_repayed_money:
                    pager.setCurrentItem(1);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A swipe checks the matching button, which calls checkedListener, which then sets the pager
     * to the page already showing. Any position other than 0 checks the repaid button.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                norepayRadio.setChecked(true);
            } else {
                repaidRadio.setChecked(true);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
}
