/*
 * Shows the outcome of an investment from intent extras and lets the user leave. "bidResult" picks
 * the success or failure layout and the top-bar labels. "jumpBundle" is read once and passed
 * unchanged to whichever screen opens next. The bottom button always opens MainActivity. The
 * top-bar right button opens the bid record on success and MainActivity otherwise.
 */
package com.cyvorix.app.activity.home;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.viewinject.core.ViewInjector;
import com.viewinject.core.view.annotation.ViewById;
import com.cyvorix.app.R;
import com.cyvorix.app.activity.MainActivity;
import com.cyvorix.app.activity.myaccount.MyBidRecordActivity;
import com.cyvorix.app.util.ActivityJumper.JumpBuilder;
import com.cyvorix.app.util.TextFormatter;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 投标结果
 */
public class BidResultActivity extends SwipeBackActivity {

    @ViewById(value = R.id.ll_bid_success)
    private LinearLayout bidSuccessLayout;
    @ViewById(value = R.id.ll_bid_fail)
    private LinearLayout bidFailLayout;

    @ViewById(value = R.id.tv_bid_money)
    private TextView bidMoneyText;
    @ViewById(value = R.id.tv_fail_describe)
    private TextView failDescribeText;

    @ViewById(value = R.id.btn_continue_bid)
    private Button continueBidButton;

    private int jumpType;
    private int bidResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bid_succeed);
        initView();
    }

    private void initView() {
        ViewInjector.inject(this);
        // A missing "jumpBundle" extra gives -1, and that -1 is still forwarded by both navigation
        // paths.
        jumpType = getIntent().getIntExtra("jumpBundle",-1);
        bidResult = getIntent().getIntExtra("bidResult",-1);
        // Only the exact value 512 counts as success; a missing extra (-1) or any other value
        // shows the failure layout.
        if (bidResult == 512) {
            bidSuccessLayout.setVisibility(View.VISIBLE);
            bidFailLayout.setVisibility(View.GONE);
            setTopBar(false, "投资成功", "投标记录", Color.WHITE);
            // Both amounts come from the "investAmount" and "expected_earning" string extras and
            // are formatted with a currency symbol before being put into the bid_success template.
            bidMoneyText.setText(getString(R.string.bid_success,TextFormatter.formatMoneyWithSymbol(getIntent().getStringExtra("investAmount")),TextFormatter.formatMoneyWithSymbol(getIntent().getStringExtra("expected_earning"))));
            continueBidButton.setText("继续投资");
        } else {
            bidSuccessLayout.setVisibility(View.GONE);
            bidFailLayout.setVisibility(View.VISIBLE);
            setTopBar(false, "投资失败", "随便看看", Color.WHITE);
            failDescribeText.setText(getIntent().getStringExtra("bidfailDescribe"));
            continueBidButton.setText("重新投标 ");
        }
        continueBidButton.setOnClickListener(continueBidListener);
    }

    /**
     * Bound in initView for both outcomes, so the bottom button opens MainActivity whether or not
     * the bid succeeded; only its label differs.
     */
    private View.OnClickListener continueBidListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Bundle mBundle = new Bundle();
            mBundle.putInt("jumpBundle",jumpType);
            JumpBuilder builder = new JumpBuilder().setExtras(mBundle).setLauncher(BidResultActivity.this).setTargetClass(MainActivity.class);
            builder.start();
        }
    };

    @Override
    protected void onRightClick(View view){
        // Checks the same 512 value as initView, so the right button's target always matches the
        // top-bar label set there.
        if (bidResult == 512) {
            Bundle mBundle = new Bundle();
            mBundle.putInt("jumpBundle",jumpType);
            // Only this branch asks the jumper to finish this screen after starting the next one.
            JumpBuilder builder = new JumpBuilder().setLauncher(BidResultActivity.this).setFinishAfter(true).setExtras(mBundle).setTargetClass(MyBidRecordActivity.class);
            builder.start();
        } else {
            Bundle mBundle = new Bundle();
            mBundle.putInt("jumpBundle",jumpType);
            JumpBuilder builder = new JumpBuilder().setExtras(mBundle).setLauncher(BidResultActivity.this).setTargetClass(MainActivity.class);
            builder.start();
        }
    }
}
