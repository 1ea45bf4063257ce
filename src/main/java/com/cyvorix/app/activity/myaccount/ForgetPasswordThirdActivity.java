/*
 * Final step of password recovery. It takes a new password, checks its length, and posts it with
 * the number, session key and SMS code carried over from the second step. On success it shows a
 * dialog that cannot be cancelled, telling the user to log in again. The dialog's only button
 * opens the login screen and closes this one.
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
import com.cyvorix.app.view.DialogHelper;

import java.util.LinkedHashMap;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class ForgetPasswordThirdActivity extends SwipeBackActivity implements View.OnClickListener{
    @ViewById(R.id.img_left)
    private ImageView backButton;
    @ViewById(R.id.btn_next)
    private Button nextButton;
    @ViewById(R.id.img_show_password)
    private ImageView showPasswordIcon;
    @ViewById(R.id.et_input_password)
    private EditText passwordInput;//密码输入框

    /**
     * These three values are read from the second step's intent and sent unchanged with the reset
     * request.
     */
    private String smsCode;
    private String sessionKey;
    private String mobile;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_third);
        initView();
    }

    private void initView(){
        ViewInjector.inject(this);
        smsCode=getIntent().getStringExtra("smsCode");
        sessionKey=getIntent().getStringExtra("sessionKey");
        mobile=getIntent().getStringExtra("mobile");
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        showPasswordIcon.setOnClickListener(this);
        // The link length of 6 is the lower bound checked again in onClick.
        EditTextBinder.bindButtonByLength(passwordInput, nextButton, 6);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_left:
                exitWithAnimation();
                break;
            case R.id.btn_next:
                final String password = passwordInput.getText().toString().trim();   // 登录密码
                // Accepts 6 to 20 characters after trimming. For example, "  abc123  " becomes
                // "abc123", six characters, and passes; a 21-character password fails with the
                // message.
                if (TextFormatter.checkLength(password, 6, 20, "密码长度必须为6—20位")) {
                    LinkedHashMap<String, String> params = new LinkedHashMap<>();
                    params.put("mobile", mobile);
                    params.put("password", password);
                    params.put("sessionKey", sessionKey);
                    params.put("smsCode", smsCode);

                    new HttpRequest.Builder()
                            .setContext(this)
                            .setUrl(MyApplication.SERVER_URL + "/api/resetPwd")
                            .setParams(params)
                            .setMobile(mobile)
                            .setListener(new ResponseListener() {
                                @Override
                                public void onSuccess(String response) {
                                    // Only a successful reset reaches the dialog. Failures and
                                    // errors fall into the empty callbacks below, and the user
                                    // stays on this screen.
                                    showResetSuccessDialog();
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
                break;
            case R.id.img_show_password:
                CommonUtils.togglePasswordVisibility(passwordInput, showPasswordIcon);
                break;
            default:
                break;
        }
    }


    private void showResetSuccessDialog() {
        // Because the dialog cannot be cancelled, the confirm button is its only way out, and that
        // button always leads to login.
        DialogHelper.create(this)
                .setTitle("密码重设成功")
                .setMessage("需要您重新登录。")
                .setCancelable(false)
                .setConfirmText("去登录")
                .setSingleCallback(new DialogHelper.SingleCallback() {
                    @Override
                    public void onConfirm() {
                        Bundle mBundle = new Bundle();
                        // LoginActivity receives jumpLogintag set to 4 in its extras. It enters
                        // from the bottom while this screen's exit animation keeps it in place,
                        // and setFinishAfter closes this screen.
                        mBundle.putInt("jumpLogintag", 4);
                        new ActivityJumper.JumpBuilder()
                                .setExtras(mBundle)
                                .setContext(ForgetPasswordThirdActivity.this)
                                .setTargetClass(LoginActivity.class)
                                .setStartEnterAnim(R.anim.in_from_bottom)
                                .setStartExitAnim(R.anim.out_no_change)
                                .setFinishAfter(true)
                                .start();
                    }
                });
    }



}
