/*
 * Second step of password recovery. As soon as it opens, it requests an SMS code for the number
 * from the first step, stores the returned session key and starts a 60-second countdown on the
 * resend button. While the screen is started it listens for incoming SMS and writes the message
 * into the code field. A submitted code of exactly six characters is checked against the session
 * key. On success, the code, key and number go to the third step. sendCode and the verify request
 * share sessionKey, and each successful resend overwrites it.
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
import com.cyvorix.app.util.EditTextBinder;
import com.cyvorix.app.util.TextFormatter;
import com.cyvorix.app.util.ToastUtils;

import java.util.LinkedHashMap;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class ForgetPasswordSecondActivity extends SwipeBackActivity implements View.OnClickListener{

    @ViewById(R.id.img_left)
    private ImageView backButton;

    @ViewById(R.id.btn_next)
    private Button nextButton;

    @ViewById(R.id.et_input_code)
    private EditText codeInput;

    @ViewById(R.id.tv_time)
    private Button countdownButton;

    private String phoneNumber;
    /**
     * Set from each successful sendCode reply and null until the first one arrives. The verify
     * request and the third step both use its current value.
     */
    private String sessionKey;
    /**
     * Created and registered in onStart, and unregistered in onDestroy.
     */
    private SMSBroadcastReceiver smsReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_second);
        initView();
    }


    private void initView(){
        ViewInjector.inject(this);
        phoneNumber=getIntent().getStringExtra("phoneNumber");
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        countdownButton.setOnClickListener(this);
        // The link length of 6 matches the exact length enforced again in onClick.
        EditTextBinder.bindButtonByLength(codeInput, nextButton, 6);
        // The code is requested immediately, so opening this screen always triggers one send.
        sendCode(phoneNumber);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The receiver of an earlier onStart is replaced, so one stays registered until onDestroy.
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
        }
        smsReceiver = new SMSBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter(
                "android.provider.Telephony.SMS_RECEIVED");
        // SMS_RECEIVED is an ordered broadcast, so the largest int priority puts this receiver as
        // early as the system allows.
        intentFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(smsReceiver, intentFilter);
        smsReceiver.setOnSmsListener(new SMSBroadcastReceiver.OnSmsListener() {
            @Override
            public void onSmsReceived(String message) {
                // The message text from the receiver replaces the field's contents, and the cursor
                // moves to the end.
                codeInput.setText(message);
                codeInput.setSelection(codeInput.length());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered by the most recent onStart.
        unregisterReceiver(smsReceiver);
    }

    private void sendCode(String phoneNumber){
        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
        paramsMap.put("clientKey", "YOUR_CLIENT_KEY");
        paramsMap.put("messageType", "1");
        paramsMap.put("mobile", phoneNumber);
        new HttpRequest.Builder()
                .setContext(this)
                .setUrl(MyApplication.SERVER_URL + "/api/sendCode")
                .setParams(paramsMap)
                .setMobile(phoneNumber)
                .setListener(new ResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        // The whole response body is taken as the session key, and it is shown to
                        // the user with a toast.
                        sessionKey = response;
                        ToastUtils.showToast(getApplicationContext(), "验证码已发送，请您查收");
                        // Runs for 60000 ms in 1000 ms ticks on countdownButton. Each successful
                        // send starts a new timer.
                        CodeCountdownTimer timer = new CodeCountdownTimer(60000, 1000, countdownButton);
                        timer.start();
                    }

                    @Override
                    public void onFailure(String response) {

                    }

                    @Override
                    public void onError(VolleyError error) {

                    }
                })
                .build()
                .send();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_left:
                exitWithAnimation();
                break;

            case R.id.btn_next:  //下一步
                final String authCode=codeInput.getText().toString().trim();

                // Empty input is handled inside checkEmpty, so only non-empty input reaches the
                // length check.
                if(TextFormatter.checkEmpty(authCode, "验证码不能为空")){

                }
                else {
                    // Both bounds are 6, so only exactly six characters pass after trimming. For
                    // example, "12345" fails with the length message.
                    if(TextFormatter.checkLength(authCode, 6, 6, "验证码长度必须为6位")){
                        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
                        paramsMap.put("clientKey", "YOUR_CLIENT_KEY");
                        // The code is paired with the key from the latest successful send.
                        paramsMap.put("sessionKey", sessionKey);
                        paramsMap.put("code", authCode);
                        new HttpRequest.Builder()
                                .setContext(this)
                                .setUrl(MyApplication.SERVER_URL + "/api/verifyCode")
                                .setParams(paramsMap)
                                .setMobile(phoneNumber)
                                .setListener(new ResponseListener() {
                                    @Override
                                    public void onSuccess(String response) {
                                        Bundle mBundle = new Bundle();
                                        // The verified code and key are forwarded. The third step
                                        // sends them again together with the new password.
                                        mBundle.putString("smsCode", authCode);
                                        mBundle.putString("sessionKey", sessionKey);
                                        mBundle.putString("mobile", phoneNumber);
                                        new ActivityJumper.JumpBuilder()
                                                .setContext(ForgetPasswordSecondActivity.this)
                                                .setExtras(mBundle)
                                                .setTargetClass(ForgetPasswordThirdActivity.class)
                                                .start();
                                    }

                                    @Override
                                    public void onFailure(String response) {

                                    }

                                    @Override
                                    public void onError(VolleyError error) {

                                    }
                                })
                                .build()
                                .send();



                    }
                }

                break;

            case R.id.tv_time:
                // Resend calls sendCode again, which on success replaces sessionKey and starts a
                // new countdown.
                sendCode(phoneNumber);
                break;
            default:
                break;
        }
    }
}
