/*
 * Asks for the account's login password again before a new gesture password may be set. The
 * password is checked locally for 6 to 20 characters and then posted to the password-check
 * endpoint. On success it opens gesture creation with "jumpGesturetag" set to 1 and finishes this
 * screen; on failure it shows a prompt.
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
import com.cyvorix.app.gesturelock.activity.CreateGesturePasswordActivity;
import com.cyvorix.app.http.HttpRequest;
import com.cyvorix.app.http.ResponseListener;
import com.cyvorix.app.util.ActivityJumper;
import com.cyvorix.app.util.CommonUtils;
import com.cyvorix.app.util.EditTextBinder;
import com.cyvorix.app.util.TextFormatter;

import java.util.LinkedHashMap;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class ModifyGesturePasswordActivity extends SwipeBackActivity implements View.OnClickListener {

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
        setContentView(R.layout.activity_modify_gesture_password);
        initViews();
    }

    private void initViews() {
        ViewInjector.inject(this);
        imgLeft.setOnClickListener(this);
        showPasswordIcon.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // Links the next button to the input with a threshold of 6, the same lower bound that
        // verifyPassword checks.
        EditTextBinder.bindButtonByLength(passwordInput, nextButton, 6);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_left:
                exitWithAnimation();
                break;

            case R.id.btn_next:
                verifyPassword();
                break;

            case R.id.img_show_password:
                CommonUtils.togglePasswordVisibility(passwordInput, showPasswordIcon);
                break;

            default:
                break;
        }
    }

    private void verifyPassword() {
        String password = passwordInput.getText().toString();
        // The request is sent only when checkLength returns true for the 6 to 20 range.
        if (TextFormatter.checkLength(password, 6, 20, "密码长度必须为6—20位")) {
            // 验证输入密码是否正确
            LinkedHashMap<String, String> paraMap = new LinkedHashMap<String, String>();
            paraMap.put("password", password);

            new HttpRequest.Builder().setContext(ModifyGesturePasswordActivity.this)
                    .setUrl(MyApplication.SERVER_URL + "/api/checkPassword")
                    .setParams(paraMap).setShowFailureDialog(false).setListener(new ResponseListener() {
                        @Override
                        public void onSuccess(String response) {
                            Bundle mBundle = new Bundle();
                            // The value 1 goes under "jumpGesturetag". setFinishAfter(true)
                            // removes this screen, so going back from gesture creation does not
                            // return to password entry.
                            mBundle.putInt("jumpGesturetag", 1);
                            new ActivityJumper.JumpBuilder()
                                    .setLauncher(ModifyGesturePasswordActivity.this)
                                    .setFinishAfter(true).setExtras(mBundle).setTargetClass(CreateGesturePasswordActivity.class).start();

                        }

                        @Override
                        public void onFailure(String response) {
                            showPrompt(ModifyGesturePasswordActivity.this, "密码输入错误");
                        }

                        @Override
                        public void onError(VolleyError error) {
                        }
                    }).build().send();
        }
    }
}
