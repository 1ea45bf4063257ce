/*
 * Deal-record list that asks for the ALL type, code 0.
 */
package com.cyvorix.app.activity.myaccount.fragment;

public class AllRecordFragment extends AbstractDealRecordFragment {

    @Override
    protected int getRecordType() {
        return DealRecordType.ALL.getCode();
    }

}
