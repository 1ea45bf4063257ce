/*
 * Second registration step, which verifies an SMS code for the "phoneNumber" extra. initViews
 * requests a code from /api/sendCode right away. On success the returned session key is kept in a
 * field and in DataCache, and a 60-second countdown runs on the resend button. A receiver
 * registered in onStart copies an incoming SMS text into the code field. "Next" posts the session
 * key and a 6-character code to /api/verifyCode, and on success hands smsCode, sessionKey and
 * mobile to RegisterThirdActivity.
 */
package com.cyvorix.app.activity.myaccount;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.viewinject.core.ViewInjector;
import com.viewinject.core.view.annotation.ViewById;
import com.android.volley.VolleyError;
import com.cyvorix.app.R;
import com.cyvorix.app.application.MyApplication;
import com.cyvorix.app.broadcast.SMSBroadcastReceiver;
import com.cyvorix.app.http.HttpRequest;
import com.cyvorix.app.http.ResponseListener;
import com.cyvorix.app.util.ActivityJumper;
import com.cyvorix.app.util.CodeCountdownTimer;
import com.cyvorix.app.util.DataCache;
import com.cyvorix.app.util.EditTextBinder;
import com.cyvorix.app.util.TextFormatter;
import com.cyvorix.app.util.ToastUtils;

import java.util.LinkedHashMap;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class RegisterSecondActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Created and registered in onStart, released in onDestroy; at most one instance is registered
     * at a time.
     */
    private SMSBroadcastReceiver smsReceiver;
    /**
     * sessionKey stays null until a sendCode request succeeds; the next-button handler falls back
     * to the DataCache copy when it is still null.
     */
    private String phoneNumber, sessionKey;

    @ViewById(R.id.img_left)
    private ImageView backImage;
    @ViewById(R.id.tv_time)
    private Button resendButton;
    @ViewById(R.id.et_input_code)
    private EditText codeInput;
    @ViewById(R.id.btn_next)
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_second);
        initViews();
    }

    private void initViews() {
        ViewInjector.inject(this);

        phoneNumber = getIntent().getStringExtra("phoneNumber");
        backImage.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);
        // Ties the next button to the code field with 6, the same exact length the click handler
        // later enforces.
        EditTextBinder.bindButtonByLength(codeInput, nextButton, 6);

        // A code is requested on every creation of this activity, including a recreation after a
        // configuration change.
        sendVerifyCode(phoneNumber);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver of an earlier onStart is replaced, so one stays registered until onDestroy.
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
        }
        smsReceiver = new SMSBroadcastReceiver();
        // Listens for the system's incoming-SMS broadcast action, with the highest possible
        // priority so this receiver is among the first to get it.
        IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // 最大优先级
        intentFilter.setPriority(Integer.MAX_VALUE);
        //注册广播
        registerReceiver(smsReceiver, intentFilter);
        // The listener is attached after registration; whatever text the receiver passes is
        // written into the code field unchanged.
        smsReceiver.setOnSmsListener(new SMSBroadcastReceiver.OnSmsListener() {

            @Override
            public void onSmsReceived(String msg) {
                codeInput.setText(msg);
                // Puts the cursor after the filled-in text so that further typing appends.
                codeInput.setSelection(codeInput.length());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the receiver registered by the latest onStart.
        unregisterReceiver(smsReceiver);
    }

    // 发送验证码
    private void sendVerifyCode(final String phoneNumber) {
        LinkedHashMap<String, String> paraMap = new LinkedHashMap<>();
        paraMap.put("clientKey", "YOUR_CLIENT_KEY");
        paraMap.put("messageType", "1");
        paraMap.put("mobile", phoneNumber);
        new HttpRequest.Builder()
                .setContext(this)
                .setUrl(MyApplication.SERVER_URL + "/api/sendCode")
                .setParams(paraMap)
                .setMobile(phoneNumber)
                .setListener(new ResponseListener() {

                    @Override
                    public void onSuccess(String msg) {
                        // The whole success body is taken as the session key, with no parsing.
                        sessionKey = msg;
                        // The cached copy lets the verify step recover the key if this field is
                        // null when next is pressed.
                        DataCache.getInstance().put("sessionKey", sessionKey);
                        ToastUtils.showToast(getApplicationContext(), "验证码已发送，请您查收");
                        // 60000 ms total with 1000 ms ticks gives 60 one-second ticks on
                        // resendButton; each successful send, including a resend, starts a new
                        // timer.
                        CodeCountdownTimer timer = new CodeCountdownTimer(60000L, 1000L, resendButton);
                        timer.start();
                    }

                    @Override
                    public void onFailure(String msg) {

                    }

                    @Override
                    public void onError(VolleyError error) {

                    }
                })
                .build().send();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_left:
                exitWithAnimation();
                break;
            case R.id.btn_next: {
                // Declared final because the success callback below puts it into the bundle.
                final String authCode = codeInput.getText().toString().trim();
                if (TextFormatter.checkEmpty(authCode, "验证码不能为空")) return;
                // Minimum and maximum are both 6, so only exactly six characters pass: "12345"
                // stops here, "123456" continues.
                if (!TextFormatter.checkLength(authCode, 6, 6, "验证码长度必须为6位")) return;
                LinkedHashMap<String, String> paraMap = new LinkedHashMap<String, String>();
                // The key is picked in order: the field, then the DataCache entry's toString, then
                // an empty string. For example, if the field is null and the cache holds "k1",
                // "k1" is used and also stored back into the field.
                sessionKey = sessionKey == null ? (DataCache.getInstance().get("sessionKey") == null ? "" : DataCache.getInstance().get("sessionKey").toString()) : sessionKey;
                paraMap.put("clientKey", "YOUR_CLIENT_KEY");
                paraMap.put("sessionKey", sessionKey);
                paraMap.put("code", authCode);
                // Failures of this request are reported with a toast instead of a dialog.
                new HttpRequest.Builder()
                        .setContext(this)
                        .setUrl(MyApplication.SERVER_URL + "/api/verifyCode")
                        .setParams(paraMap)
                        .setMobile(phoneNumber)
                        .setShowFailureDialog(false)
                        .setShowFailureToast(true)
                        .setListener(new ResponseListener() {

                            @Override
                            public void onSuccess(String msg) {
                                Bundle mBundle = new Bundle();
                                mBundle.putString("smsCode", authCode);
                                mBundle.putString("sessionKey", sessionKey);
                                mBundle.putString("mobile", phoneNumber);
                                new ActivityJumper.JumpBuilder().setLauncher(RegisterSecondActivity.this)
                                        .setExtras(mBundle).setTargetClass(RegisterThirdActivity.class).start();
                            }

                            @Override
                            public void onFailure(String msg) {

                            }

                            @Override
                            public void onError(VolleyError error) {

                            }
                        })
                        .build().send();
            }
            break;
            case R.id.tv_time:
                // Resending reuses sendVerifyCode, so a success replaces the session key and
                // restarts the countdown.
                sendVerifyCode(phoneNumber);
                break;
            default:
                break;
        }
    }
}
