/*
 * Collects a phone number and password, checks them locally and posts them to the login endpoint.
 * On success it stores the session and then goes either to gesture-password creation or onward,
 * depending on whether the account has a gesture and on the integer passed in the "jumpLogintag"
 * extra. That tag is read once in initViews and is shared state: it also decides where the
 * top-left arrow leads. A saved phone number fills the input at start, and the same preference is
 * rewritten after every successful login. Server code 100 opens a dialog that offers registration
 * instead of a toast.
 */
package com.cyvorix.app.activity.myaccount;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.viewinject.core.ViewInjector;
import com.viewinject.core.view.annotation.ViewById;
import com.android.volley.VolleyError;
import com.cyvorix.app.R;
import com.cyvorix.app.activity.MainActivity;
import com.cyvorix.app.activity.myaccount.model.LoginModel;
import com.cyvorix.app.application.MyApplication;
import com.cyvorix.app.base.BaseActivity;
import com.cyvorix.app.gesture.GesturePassword;
import com.cyvorix.app.gesture.GesturePasswordManager;
import com.cyvorix.app.gesturelock.activity.CreateGesturePasswordActivity;
import com.cyvorix.app.http.ErrorCodeListener;
import com.cyvorix.app.http.HttpRequest;
import com.cyvorix.app.http.JsonUtils;
import com.cyvorix.app.util.ActivityJumper;
import com.cyvorix.app.util.ActivityManager;
import com.cyvorix.app.util.CommonUtils;
import com.cyvorix.app.util.EditTextBinder;
import com.cyvorix.app.util.PrefsStore;
import com.cyvorix.app.util.StorageUtils;
import com.cyvorix.app.util.SystemUtils;
import com.cyvorix.app.util.TextFormatter;
import com.cyvorix.app.util.ToastUtils;
import com.cyvorix.app.view.DialogHelper;

import java.util.LinkedHashMap;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    @ViewById(R.id.et_input_phone)
    private EditText phoneInput;
    @ViewById(R.id.et_password)
    private EditText passwordInput;
    @ViewById(R.id.img_phone)
    private ImageView phoneIcon;
    @ViewById(R.id.img_password)
    private ImageView passwordIcon;
    @ViewById(R.id.img_show_password)
    private ImageView showPasswordIcon;
    @ViewById(R.id.btn_login)
    private Button loginButton;
    @ViewById(R.id.tv_forgot_password)
    private TextView forgotPasswordText;
    @ViewById(R.id.tv_go_regist)
    private TextView registText;
    @ViewById(R.id.img_left)
    private ImageView imgLeft;
    /**
     * Routing tag from the launching intent. It stays 0 when the intent has no extras, and 0 falls
     * into the default branches of onClick and the login success handler.
     */
    private int jumpTag;
    /**
     * Phone number last stored under the "phone" preference; it is used only to fill the input.
     */
    private String savedPhone;
    /**
     * Queried after a successful login to see whether the logged-in mobile already has a gesture
     * password.
     */
    private GesturePasswordManager gestureStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Injection has to follow setContentView so the @ViewById fields resolve against the
        // inflated layout, and initViews uses those fields right away.
        ViewInjector.inject(this);
        initViews();
    }

    private void initViews() {
        // getExtras returns null when the intent carries no extras; the guard then leaves jumpTag
        // at 0.
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            jumpTag = mBundle.getInt("jumpLogintag");
        }
        imgLeft.setOnClickListener(this);
        showPasswordIcon.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        forgotPasswordText.setOnClickListener(this);
        registText.setOnClickListener(this);

        EditTextBinder.bindInputIcon(phoneInput, phoneIcon);
        EditTextBinder.bindPasswordIcon(passwordInput, passwordIcon);

        gestureStore = new GesturePasswordManager(this);

        // The "" default keeps the String cast valid and makes the empty check skip filling the
        // input when nothing was saved.
        savedPhone = (String) PrefsStore.get(getApplicationContext(), "phone", "");
        if (!TextUtils.isEmpty(savedPhone)) {
            phoneInput.setText(savedPhone);
            // Puts the cursor after the filled number; an 11-digit number leaves it at index 11.
            phoneInput.setSelection(phoneInput.getText().length());
        }
        // Tags 3 and 4 are the values that route to MainActivity after login. Tag 4 is what the
        // password-change screen sends, and here it triggers finishActivity on the shared
        // ActivityManager for this class.
        if (jumpTag == 3 || jumpTag == 4) {
            ActivityManager.getInstance().finishActivity(LoginActivity.class);
        }

        // The Handler is created on the main thread during onCreate, so the keyboard request runs
        // there one second later, after the window has had time to attach and take focus.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SystemUtils.showKeyboard(LoginActivity.this, phoneInput);
            }
        }, 1000);
    }

    public void onClick(View v) {
        // Every click first hides the keyboard bound to the phone field, so each branch below
        // starts with it closed.
        SystemUtils.hideKeyboard(LoginActivity.this, phoneInput);
        switch (v.getId()) {
            case R.id.img_left:
                SystemUtils.hideKeyboard(LoginActivity.this);
                // Tag 6 only closes this screen with the bottom animation. Any other tag,
                // including the default 0, opens MainActivity and finishes this screen.
                if (jumpTag == 6) {
                    CommonUtils.finishToBottom(LoginActivity.this);
                } else {
                    new ActivityJumper.JumpBuilder().setLauncher(LoginActivity.this)
                            .setFinishAfter(true)
                            .setStartEnterAnim(R.anim.out_no_change)
                            .setStartExitAnim(R.anim.out_to_bottom).setTargetClass(MainActivity.class).start();
                }
                break;

            case R.id.img_show_password:
                CommonUtils.togglePasswordVisibility(passwordInput, showPasswordIcon);
                break;

            case R.id.btn_login:
                attemptLogin();
                break;

            case R.id.tv_forgot_password:
                new ActivityJumper.JumpBuilder().setLauncher(LoginActivity.this).setTargetClass(
                        ForgetPasswordFirstActivity.class).start();
                break;

            case R.id.tv_go_regist:
                new ActivityJumper.JumpBuilder().setLauncher(LoginActivity.this)
                        .setStartEnterAnim(R.anim.in_from_bottom)
                        .setStartExitAnim(R.anim.out_no_change).setTargetClass(RegisterFirstActivity.class).start();
                break;
            default:
                break;
        }
    }

    private void attemptLogin() {
        // Spaces are removed, so an entry typed as "123 4567 8901" is checked and sent as
        // 12345678901.
        String phoneNumber = phoneInput.getText().toString().replace(" ", "");
        String password = passwordInput.getText().toString();

        // The checks are nested and each runs only if the one before passed: checkEmpty must
        // return false, isMobileNumber true, and checkLength must accept 6 to 20 characters. Only
        // then is the request built.
        if (!TextFormatter.checkEmpty(phoneNumber, "手机号码不能为空")) {
            if (!TextFormatter.isMobileNumber(phoneNumber)) {
                ToastUtils.showToast(getApplicationContext(), "手机号码格式错误");
            } else if (TextFormatter.checkLength(password, 6, 20, "密码长度必须为6—20位")) {
                // LinkedHashMap keeps insertion order, so the parameters go out as mobile, then
                // password.
                LinkedHashMap<String, String> paraMap = new LinkedHashMap<String, String>();
                paraMap.put("mobile", phoneNumber);
                paraMap.put("password", password);

                new HttpRequest.Builder().setContext(LoginActivity.this)
                        .setUrl(MyApplication.SERVER_URL + "/api/login")
                        .setParams(paraMap).setMobile(phoneNumber)
                        .setShowFailureDialog(false).setListener(new ErrorCodeListener() {
                            @Override
                            public void onSuccess(String response) {
                                // A response that fails to parse gives a null model. The user then
                                // gets an error toast, nothing is stored and the screen stays
                                // open.
                                LoginModel mLoginModel = JsonUtils.fromJson(response, LoginModel.class);
                                if (mLoginModel == null) {
                                    ToastUtils.showToast(getApplicationContext(), "登录异常");
                                } else {
                                    ToastUtils.showToast(getApplicationContext(), "登录成功");
                                    // The steps run in this order: clear the logged-out flag, save
                                    // the phone for the next start, put the model in the
                                    // application singleton, then write it to storage under
                                    // "zundailogininfo". The gesture lookup below reads the mobile
                                    // back from the application's model, so setLoginModel has to
                                    // come first.
                                    PrefsStore.put(LoginActivity.this, "loginOut_SharedPreferences", false);
                                    PrefsStore.put(getApplicationContext(), "phone", phoneNumber);
                                    MyApplication.getInstance().setLoginModel(mLoginModel);
                                    StorageUtils.saveObject(mLoginModel, "zundailogininfo");
                                    GesturePassword mGesturePassword = gestureStore.findByPhoneNo(MyApplication.getInstance().getLoginModel()
                                            .getMobile());
                                    // There are three routes. No stored gesture, or tag 1 or 2,
                                    // opens gesture creation and keeps this screen. Tags 3 to 7
                                    // open MainActivity and finish this screen. Any other tag,
                                    // such as 0, just closes this screen. For example, tag 4 with
                                    // an existing gesture goes to MainActivity.
                                    if (TextFormatter.isEmpty(mGesturePassword.getGesturePassword())
                                            || jumpTag == 1 || jumpTag == 2) {
                                        new ActivityJumper.JumpBuilder().setLauncher(LoginActivity.this)
                                                .setStartEnterAnim(R.anim.in_from_top)
                                                .setStartExitAnim(R.anim.out_to_bottom).setTargetClass(
                                                        CreateGesturePasswordActivity.class).start();

                                    } else if ((jumpTag == 3) || (jumpTag == 4) || (jumpTag == 5) || (jumpTag == 7)
                                            || (jumpTag == 6)) {

                                        new ActivityJumper.JumpBuilder().setLauncher(LoginActivity.this)
                                                .setFinishAfter(true)
                                                .setStartEnterAnim(R.anim.in_from_top)
                                                .setStartExitAnim(R.anim.out_to_bottom).setTargetClass(
                                                        MainActivity.class).start();
                                    } else {
                                        CommonUtils.finishToBottom(LoginActivity.this);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(String response) {

                            }

                            @Override
                            public void onError(VolleyError error) {
                                ToastUtils.showToast(getApplicationContext(), error.toString());
                            }

                            @Override
                            public void onCodeError(String content, int code) {
                                // Only code 100 is treated as an unregistered number and opens the
                                // dialog; every other code shows the server's content text as a
                                // toast.
                                if (code == 100) {
                                    showNotRegisteredDialog();
                                } else {
                                    ToastUtils.showToast(getApplicationContext(), content);
                                }
                            }
                        }).build().send();
            }
        }
    }

    /**
     * The dialog cannot be dismissed, so the user must choose. Confirm opens RegisterFirstActivity
     * and keeps this screen on the stack; cancel opens MainActivity and finishes this screen.
     */
    private void showNotRegisteredDialog() {
        DialogHelper.create(this).setTitle("该手机号码未注册")
                .setMessage("要去注册吗？点击去注册按钮进行注册。")
                .setCancelable(false).setCancelText("取消").setConfirmText("去注册")
                .setConfirmCallback(new DialogHelper.ConfirmCancelCallback() {
                    public void onConfirm() {
                        new ActivityJumper.JumpBuilder().setLauncher(LoginActivity.this)
                                .setTargetClass(RegisterFirstActivity.class)
                                .setStartEnterAnim(R.anim.in_from_bottom)
                                .setStartExitAnim(R.anim.out_no_change).start();
                    }

                    @Override
                    public void onCancel() {

                        new ActivityJumper.JumpBuilder().setLauncher(LoginActivity.this)
                                .setFinishAfter(true).setStartEnterAnim(R.anim.in_from_top)
                                .setStartExitAnim(R.anim.out_to_bottom).setTargetClass(MainActivity.class)
                                .start();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        SystemUtils.hideKeyboard(LoginActivity.this);
        CommonUtils.finishToBottom(LoginActivity.this);
    }
}
