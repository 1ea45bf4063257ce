/*
 * Password step of registration. It reads smsCode, sessionKey and mobile from the extras sent by
 * RegisterSecondActivity. The eye image toggles whether the password is visible. On "next" the
 * four values are posted to /api/register, and on success only mobile is forwarded to
 * RegisterFourthActivity.
 */
package com.cyvorix.app.activity.myaccount;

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
import com.cyvorix.app.http.HttpRequest;
import com.cyvorix.app.http.ResponseListener;
import com.cyvorix.app.util.ActivityJumper;
import com.cyvorix.app.util.CommonUtils;
import com.cyvorix.app.util.EditTextBinder;
import com.cyvorix.app.util.TextFormatter;

import java.util.LinkedHashMap;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class RegisterThirdActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * All three are read from intent extras in initViews and are null if the previous step did not
     * supply them.
     */
    private String smsCode, sessionKey, mobile;

    @ViewById(R.id.img_left)
    private ImageView backImage;
    @ViewById(R.id.btn_next)
    private Button nextButton;
    @ViewById(R.id.img_show_password)
    private ImageView showPasswordImage;
    @ViewById(R.id.et_input_password)
    private EditText passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_third);
        initViews();
    }

    private void initViews() {
        ViewInjector.inject(this);

        smsCode = getIntent().getStringExtra("smsCode");
        sessionKey = getIntent().getStringExtra("sessionKey");
        mobile = getIntent().getStringExtra("mobile");
        backImage.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        showPasswordImage.setOnClickListener(this);
        // The value passed here is 6, the same as the lower bound of the 6–20 length check in
        // onClick.
        EditTextBinder.bindButtonByLength(passwordInput, nextButton, 6);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_left:
                exitWithAnimation();
                break;
            case R.id.btn_next: {
                String password = passwordInput.getText().toString().trim();
                // The trimmed password is checked against bounds 6 and 20; a false result ends the
                // click without any request, so the 6 given to bindButtonByLength alone does not
                // decide whether a request is sent.
                if (!TextFormatter.checkLength(password, 6, 20, "密码长度必须为6—20位")) return;
                LinkedHashMap<String, String> paraMap = new LinkedHashMap<String, String>();
                // The SMS code and session key verified in the previous step are sent again here
                // together with the number and password.
                paraMap.put("smsCode", smsCode);
                paraMap.put("sessionKey", sessionKey);
                paraMap.put("mobile", mobile);
                paraMap.put("password", password);
                new HttpRequest.Builder()
                        .setContext(this)
                        .setUrl(MyApplication.SERVER_URL + "/api/register")
                        .setParams(paraMap)
                        .setMobile(mobile)
                        .setListener(new ResponseListener() {

                            @Override
                            public void onSuccess(String msg) {
                                Bundle mBundle = new Bundle();
                                // Only mobile is passed on, because RegisterFourthActivity reads
                                // just that extra.
                                mBundle.putString("mobile", mobile);
                                new ActivityJumper.JumpBuilder().setContext(RegisterThirdActivity.this).setExtras(mBundle)
                                        .setTargetClass(RegisterFourthActivity.class).start();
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
            case R.id.img_show_password:
                // Updates the input's visibility and the eye image together, so the icon keeps
                // matching the current state.
                CommonUtils.togglePasswordVisibility(passwordInput, showPasswordImage);
                break;
            default:
                break;
        }
    }
}
