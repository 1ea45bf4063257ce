/*
 * Deal-record list that asks for the DEAL type, code 3.
 */
package com.cyvorix.app.activity.myaccount.fragment;

public class DealRecordFragment extends AbstractDealRecordFragment {

    @Override
    protected int getRecordType() {
        return DealRecordType.DEAL.getCode();
    }

}
