/*
 * Hosts a two-page tab screen: a ViewPager shows a borrowing list and a transfer list as child
 * fragments, two clickable header tabs switch pages, and a TabIndicator moves an underline and
 * recolors the tab labels as pages change. onCreateView must inflate, inject views and build the
 * pager before it sizes the underline, because those later steps read the injected fields. Both
 * child fragments get this fragment as their listener, and the two callback methods show or hide a
 * count badge on the borrowing or transfer tab. A receiver for screen unlock and system-dialog
 * closing lives from view creation until onDestroyView.
 */
package com.cyvorix.app.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.viewinject.core.ViewInjector;
import com.viewinject.core.view.annotation.ViewById;
import com.cyvorix.app.R;
import com.cyvorix.app.activity.home.detailfragment.BorrowingListFragment;
import com.cyvorix.app.activity.home.detailfragment.TransferListFragment;
import com.cyvorix.app.base.BaseFragment;
import com.cyvorix.app.broadcast.ScreenUnlockBroadcastReceiver;
import com.cyvorix.app.context.IndexCallback;
import com.cyvorix.app.context.PositionCallback;
import com.cyvorix.app.context.TabIndicator;
import com.cyvorix.app.adapter.FragmentListAdapter;
import com.cyvorix.app.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment implements View.OnClickListener, IndexCallback,
        PositionCallback {

    private View rootView;

    @ViewById(R.id.id_page_vp)
    private ViewPager viewPager;

    @ViewById(R.id.img_tab_line)
    private ImageView tabLine;

    @ViewById(R.id.tv_borrowing)
    private TextView borrowingTab;

    @ViewById(R.id.tv_transfer)
    private TextView transferTab;

    @ViewById(R.id.tv_borrowing_count)
    private TextView borrowingCount;

    @ViewById(R.id.tv_transfer_count)
    private TextView transferCount;

    @ViewById(R.id.rl_borrowing)
    private RelativeLayout borrowingLayout;

    @ViewById(R.id.rl_transfer)
    private RelativeLayout transferLayout;

    /**
     * Created and registered with the host activity in registerUnlockReceiver and unregistered in
     * onDestroyView, with one instance per created view.
     */
    private ScreenUnlockBroadcastReceiver unlockReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        initViewPager();
        initTabIndicator();
        registerUnlockReceiver();
        return rootView;
    }

    private void registerUnlockReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        unlockReceiver = new ScreenUnlockBroadcastReceiver();
        // The receiver is registered on the activity, not the fragment, so it must be unregistered
        // through getActivity(), as onDestroyView does. Each onCreateView registers a fresh
        // receiver.
        getActivity().registerReceiver(unlockReceiver, filter);
    }

    // Fragment teardown: release the unlock receiver registered in onCreateView.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Skips unregistering when registration never ran, because unregisterReceiver throws for a
        // receiver that is not registered.
        if (unlockReceiver != null) {
            getActivity().unregisterReceiver(unlockReceiver);
        }
    }

    @SuppressLint("NewApi")
    private void initViewPager() {
        // Injection must come first, because every @ViewById field used below and in
        // initTabIndicator is null until this runs.
        ViewInjector.inject(this, rootView);
        setTopBarTitle(rootView, "信融在线");
        BorrowingListFragment mBorrowingChildFragment = new BorrowingListFragment();
        TransferListFragment mTransferChildFragment = new TransferListFragment();
        mBorrowingChildFragment.setAvailableListener(this);
        mTransferChildFragment.setAvailableListener(this);
        // List order defines the page indices: borrowing is page 0 and transfer is page 1. This
        // matches onClick and the text view list given to TabIndicator.
        List<Fragment> mFragmentList = new ArrayList<Fragment>();
        mFragmentList.add(mBorrowingChildFragment);
        mFragmentList.add(mTransferChildFragment);
        borrowingLayout.setOnClickListener(this);
        transferLayout.setOnClickListener(this);
        // Page 0 is shown first, so its label starts in the same color passed to TabIndicator as
        // its last argument, before any page change has happened.
        borrowingTab.setTextColor(Color.parseColor("#FF9833"));
        FragmentListAdapter mFragmentAdapter = new FragmentListAdapter(getChildFragmentManager(), mFragmentList);
        viewPager.setAdapter(mFragmentAdapter);
        List<TextView> mTextViews = new ArrayList<TextView>();
        mTextViews.add(borrowingTab);
        mTextViews.add(transferTab);
        // The 2 equals the number of pages and of tab labels in the lists above.
        viewPager.setOnPageChangeListener(new TabIndicator(tabLine, 2, mTextViews, Color.parseColor("#666666"), Color.parseColor("#FF9833")));
    }

    private void initTabIndicator() {
        int screenWidth = ScreenUtils.getScreenSize(getActivity()).x;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) tabLine.getLayoutParams();
        // The underline is one tab wide, which is half the screen; for example, a screen 1080 px
        // wide gives 540 px. The cast requires the ImageView's parent to supply margin layout
        // params.
        lp.width = screenWidth / 2;
        tabLine.setLayoutParams(lp);

        // Starts on the borrowing page.
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onClick(View v) {
        // The two tab container ids map to the page indices set in initViewPager; clicks on any
        // other view are ignored.
        switch (v.getId()) {
            case R.id.rl_borrowing:
                viewPager.setCurrentItem(0);
                break;
            case R.id.rl_transfer:
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onIndexSelected(int count) {
        // Any positive count shows the badge. Zero or a negative count hides it with GONE, which
        // also frees its layout space. Concatenating with an empty string is needed because
        // setText(int) would treat the number as a string resource id; for example, a count of 3
        // shows the text 3.
        if (count > 0) {
            borrowingCount.setVisibility(View.VISIBLE);
            borrowingCount.setText(count + "");
        } else {
            borrowingCount.setVisibility(View.GONE);
        }

    }


    @Override
    public void onPositionChanged(int count) {
        // Applies the same rule as onIndexSelected to the transfer tab's badge.
        if (count > 0) {
            transferCount.setVisibility(View.VISIBLE);
            transferCount.setText(count + "");
        } else {
            transferCount.setVisibility(View.GONE);
        }

    }

}
