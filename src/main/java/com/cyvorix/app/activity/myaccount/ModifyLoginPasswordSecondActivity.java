/*
 * Second step of changing the login password. The new password must be non-empty and 6 to 20
 * characters long, and it is posted to the edit endpoint together with the old password from the
 * first step's extra. On success a dialog that cannot be dismissed appears. Its confirm clears the
 * in-memory login model, deletes the stored login file under the key LoginActivity writes, and
 * opens LoginActivity with jumpLogintag 4.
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
import com.cyvorix.app.util.StorageUtils;
import com.cyvorix.app.util.TextFormatter;
import com.cyvorix.app.view.DialogHelper;

import java.util.LinkedHashMap;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class ModifyLoginPasswordSecondActivity extends SwipeBackActivity implements View.OnClickListener {

    @ViewById(R.id.img_left)
    private ImageView imgLeft;
    @ViewById(R.id.et_input_password)
    private EditText newPasswordInput;
    @ViewById(R.id.img_show_password)
    private ImageView showPasswordIcon;
    @ViewById(R.id.btn_next)
    private Button nextButton;
    /**
     * Comes from the "old_password" extra. It is null when the extra is absent, and it is put into
     * the parameters unchanged.
     */
    private String oldPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_login_password_second);
        initViews();
    }

    private void initViews() {
        ViewInjector.inject(this);
        oldPassword = getIntent().getStringExtra("old_password");
        imgLeft.setOnClickListener(this);
        showPasswordIcon.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // Threshold of 6, the same as the lower bound of the length check in submitNewPassword.
        EditTextBinder.bindButtonByLength(newPasswordInput, nextButton, 6);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_left:
                exitWithAnimation();
                break;

            case R.id.btn_next:
                submitNewPassword();

                break;

            case R.id.img_show_password:
                CommonUtils.togglePasswordVisibility(newPasswordInput, showPasswordIcon);
                break;

            default:
                break;
        }
    }

    private void submitNewPassword() {
        String new_password = newPasswordInput.getText().toString();
        // The request is built only when checkEmpty returns false and checkLength accepts 6 to 20
        // characters.
        if (!TextFormatter.checkEmpty(new_password, "新密码不能为空")) {
            if (TextFormatter.checkLength(new_password, 6, 20, "新密码长度必须为6—20位")) {
                LinkedHashMap<String, String> paraMap = new LinkedHashMap<String, String>();
                // Insertion order sends oldPassword before newPassword.
                paraMap.put("oldPassword", oldPassword);
                paraMap.put("newPassword", new_password);

                new HttpRequest.Builder().setContext(ModifyLoginPasswordSecondActivity.this)
                        .setUrl(MyApplication.SERVER_URL + "/api/editPwd").setParams(paraMap)
                        .setListener(new ResponseListener() {
                            @Override
                            public void onSuccess(String response) {
                                // Only success leads anywhere; onFailure and onError leave the
                                // user on this screen.
                                showPasswordChangedDialog();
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


    private void showPasswordChangedDialog() {
        DialogHelper.create(this).setTitle("修改成功")
                .setMessage("密码修改成功，请重新登录~")
                .setCancelable(false).setConfirmText("去登录").setSingleCallback(
                        new DialogHelper.SingleCallback() {
                            @Override
                            public void onConfirm() {
                                // The session is cleared before the jump so the old login is not
                                // restored from memory or from "zundailogininfo". Tag 4 makes
                                // LoginActivity call finishActivity during setup and, after a new
                                // login with an existing gesture, route to MainActivity.
                                MyApplication.getInstance().clearLoginModel();
                                StorageUtils.deleteFile("zundailogininfo");
                                Bundle mBundle = new Bundle();
                                mBundle.putInt("jumpLogintag", 4);
                                // setFinishAfter is not set, so this screen stays on the stack
                                // under the login screen.
                                new ActivityJumper.JumpBuilder()
                                        .setContext(ModifyLoginPasswordSecondActivity.this)
                                        .setExtras(mBundle).setStartEnterAnim(R.anim.in_from_bottom)
                                        .setStartExitAnim(R.anim.out_no_change)
                                        .setTargetClass(LoginActivity.class).start();
                            }
                        });
    }
}
