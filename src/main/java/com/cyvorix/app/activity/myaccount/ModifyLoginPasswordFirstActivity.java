/*
 * First step of changing the login password. The current password must be non-empty and 6 to 20
 * characters long, and it is then posted to the password-check endpoint. On success it is handed
 * to the second step as the "old_password" extra, and the second step sends it together with the
 * new password. This screen stays open behind the second step.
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

public class ModifyLoginPasswordFirstActivity extends SwipeBackActivity implements View.OnClickListener {

    @ViewById(R.id.img_left)
    private ImageView imgLeft;
    @ViewById(R.id.et_input_password)
    private EditText passwordInput;
    @ViewById(R.id.img_show_password)
    private ImageView showPasswordIcon;
    @ViewById(R.id.btn_next)
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_login_password_first);
        initViews();
    }

    private void initViews() {
        ViewInjector.inject(this);
        imgLeft.setOnClickListener(this);
        showPasswordIcon.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // Threshold of 6, the same as the lower bound of the length checks below.
        EditTextBinder.bindButtonByLength(passwordInput, nextButton, 6);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_left:
                exitWithAnimation();
                break;

            case R.id.btn_next:
                // Declared final so the success listener can capture it for the extra.
                final String old_password = passwordInput.getText().toString();
                // verifyOldPassword runs only when checkEmpty returns false and checkLength
                // returns true; the messages here refer to the old password.
                if (!TextFormatter.checkEmpty(old_password, "旧密码不能为空")) {
                    if (TextFormatter.checkLength(old_password, 6, 20, "旧密码长度必须为6—20位")) {
                        verifyOldPassword(old_password);
                    }
                }
                break;

            case R.id.img_show_password:
                CommonUtils.togglePasswordVisibility(passwordInput, showPasswordIcon);
                break;

            default:
                break;
        }
    }

    private void verifyOldPassword(final String old_password) {
        // The value sent is read from the input again, while the extra forwarded on success is the
        // old_password argument captured at click time.
        String password = passwordInput.getText().toString();
        if (TextFormatter.checkLength(password, 6, 20, "密码长度必须为6—20位")) {
            // 验证输入密码是否正确
            LinkedHashMap<String, String> paraMap = new LinkedHashMap<String, String>();
            paraMap.put("password", password);

            new HttpRequest.Builder().setContext(ModifyLoginPasswordFirstActivity.this)
                    .setUrl(MyApplication.SERVER_URL + "/api/checkPassword")
                    .setParams(paraMap).setShowFailureDialog(true).setListener(new ResponseListener() {
                        @Override
                        public void onSuccess(String response) {
                            Bundle mBundle = new Bundle();
                            mBundle.putString("old_password", old_password);
                            // setFinishAfter is not set, so this screen stays on the stack and
                            // back from the second step returns here.
                            new ActivityJumper.JumpBuilder()
                                    .setContext(ModifyLoginPasswordFirstActivity.this)
                                    .setExtras(mBundle)
                                    .setTargetClass(ModifyLoginPasswordSecondActivity.class)
                                    .start();
                        }

                        @Override
                        public void onFailure(String response) {
                        }

                        @Override
                        public void onError(VolleyError error) {
                        }
                    }).build().send();
        }
    }
}
