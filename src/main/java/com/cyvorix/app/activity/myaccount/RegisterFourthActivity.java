/*
 * Final registration step: it takes the phone number passed in by the password step, prefills a
 * generated username, and on "next" posts clientKey, mobile and the trimmed username to
 * /api/updateUname. A successful response is parsed into a LoginModel. The model is recorded in
 * three places: the "phone" preference, MyApplication's current login model and the
 * "zundailogininfo" saved object. Then the gesture-password creation screen opens. The mobile
 * field is filled in initViews, so it is already set by the time any click can arrive, and the
 * back image leaves through exitWithAnimation.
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
import com.cyvorix.app.activity.myaccount.model.LoginModel;
import com.cyvorix.app.application.MyApplication;
import com.cyvorix.app.gesturelock.activity.CreateGesturePasswordActivity;
import com.cyvorix.app.http.HttpRequest;
import com.cyvorix.app.http.JsonUtils;
import com.cyvorix.app.http.ResponseListener;
import com.cyvorix.app.util.ActivityJumper;
import com.cyvorix.app.util.CommonUtils;
import com.cyvorix.app.util.PrefsStore;
import com.cyvorix.app.util.StorageUtils;
import com.cyvorix.app.util.TextFormatter;
import com.cyvorix.app.util.ToastUtils;

import java.util.LinkedHashMap;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class RegisterFourthActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Phone number from the "mobile" intent extra that RegisterThirdActivity puts in its bundle;
     * it is sent both as a request parameter and as the builder's mobile, and is null if the extra
     * is absent.
     */
    private String mobile;

    @ViewById(R.id.img_left)
    private ImageView backImage;
    @ViewById(R.id.btn_next)
    private Button nextButton;
    @ViewById(R.id.et_input_name)
    private EditText nameInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_fourth);
        initViews();
    }

    private void initViews() {
        // Must run before the listeners are attached, because the @ViewById fields are only filled
        // by this call.
        ViewInjector.inject(this);

        mobile = getIntent().getStringExtra("mobile");
        backImage.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // The field starts with a generated id, so a user who just presses next registers with
        // that id; any edit replaces it.
        nameInput.setText(CommonUtils.generateId());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_left:
                exitWithAnimation();
                break;
            case R.id.btn_next: {
                String name = nameInput.getText().toString().trim();
                // The name is trimmed first, so whitespace-only input counts as empty; a true
                // result ends the click without any request.
                if (TextFormatter.checkEmpty(name, "用户名不能为空")) {
                    return;
                }
                // LinkedHashMap keeps the parameters in insertion order: clientKey, mobile,
                // username.
                LinkedHashMap<String, String> paraMap = new LinkedHashMap<>();
                paraMap.put("clientKey", "YOUR_CLIENT_KEY");
                paraMap.put("mobile", mobile);
                paraMap.put("username", name);
                new HttpRequest.Builder()
                        .setContext(this)
                        .setUrl(MyApplication.SERVER_URL + "/api/updateUname")
                        .setParams(paraMap)
                        .setMobile(mobile)
                        .setListener(new ResponseListener() {

                            @Override
                            public void onSuccess(String msg) {
                                // If the response cannot be turned into a LoginModel, the result
                                // is null; the user then sees the error toast and stays on this
                                // screen with nothing stored.
                                LoginModel mLoginModel = JsonUtils.fromJson(msg, LoginModel.class);
                                if (mLoginModel == null) {
                                    ToastUtils.showToast(getApplicationContext(), "注册异常");
                                } else {
                                    // 登录成功，保存loginModel，并保存电话号码
                                    PrefsStore.put(getApplicationContext(), "phone", mobile);
                                    // 设置MyApplication的loginModel
                                    MyApplication.getInstance().setLoginModel(mLoginModel);
                                    // 将loginModel持久化
                                    StorageUtils.saveObject(mLoginModel, "zundailogininfo");
                                    // All three stores (phone, in-memory model, the
                                    // "zundailogininfo" file) are written before the jump starts.
                                    new ActivityJumper.JumpBuilder().setLauncher(RegisterFourthActivity.this)
                                            .setTargetClass(CreateGesturePasswordActivity.class)
                                            .setStartEnterAnim(R.anim.in_from_top).setStartExitAnim(R.anim.out_to_bottom).start();
                                }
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
            default:
                break;
        }
    }
}
