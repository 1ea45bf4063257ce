/*
 * Deal-record list that asks for the WITHDRAWRECORD type, code 2.
 */
package com.cyvorix.app.activity.myaccount.fragment;

public class WithdrawRecordFragment extends AbstractDealRecordFragment {

    @Override
    protected int getRecordType() {
        return DealRecordType.WITHDRAWRECORD.getCode();
    }

}
