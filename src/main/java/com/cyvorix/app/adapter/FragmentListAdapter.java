package com.cyvorix.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.k;
import android.support.v4.app.m;

import java.util.ArrayList;
import java.util.List;

public class FragmentListAdapter extends m {

    List<Fragment> fragments = new ArrayList<Fragment>();

    public FragmentListAdapter(k fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment a(int position) {
        return fragments.get(position);
    }

    @Override
    public int b() {
        return fragments.size();
    }
}
