/*
 * Deal-record list that asks for the ECHARGERECORD type, code 1.
 */
package com.cyvorix.app.activity.myaccount.fragment;

public class EchargeRecordFragment extends AbstractDealRecordFragment {

    @Override
    protected int getRecordType() {
        return DealRecordType.ECHARGERECORD.getCode();
    }

}
