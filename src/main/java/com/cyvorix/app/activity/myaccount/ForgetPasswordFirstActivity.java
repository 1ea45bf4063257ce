/*
 * First step of password recovery. It collects a phone number, checks locally that it is present
 * and well formed, then asks the server whether an account exists for it. A reply that parses to 0
 * shows a not-found dialog. Any other reply opens the second step with the number in the extras.
 * The field starts prefilled with the phone number stored in preferences, if there is one.
 */
package com.cyvorix.app.activity.myaccount;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.viewinject.core.ViewInjector;
import com.viewinject.core.view.annotation.ViewById;
import com.android.volley.VolleyError;
import com.cyvorix.app.R;
import com.cyvorix.app.application.MyApplication;
import com.cyvorix.app.http.ResponseListener;
import com.cyvorix.app.util.ActivityJumper;
import com.cyvorix.app.util.CommonUtils;
import com.cyvorix.app.util.EditTextBinder;
import com.cyvorix.app.util.PrefsStore;
import com.cyvorix.app.util.TextFormatter;
import com.cyvorix.app.util.ToastUtils;
import com.cyvorix.app.http.HttpRequest;

import java.util.LinkedHashMap;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class ForgetPasswordFirstActivity extends SwipeBackActivity implements View.OnClickListener{

    @ViewById(R.id.img_left)
    private ImageView backButton;

    @ViewById(R.id.btn_next)
    private Button nextButton;

    @ViewById(R.id.et_input_phone)
    private EditText phoneInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_first);
        initView();
    }

    private void initView(){
        ViewInjector.inject(this);
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        EditTextBinder.bindInputIcon(phoneInput, null);
        // Links the next button to the phone field with a length of 11. The same field also gets
        // an input icon, with null passed as the second argument.
        EditTextBinder.bindButtonByLength(phoneInput, nextButton, 11);
        // The default "" is returned when no phone has been stored, and the field then stays
        // empty. Otherwise the cursor moves to the end so typing continues after the prefilled
        // number.
        String phoneString=(String) PrefsStore.get(getApplicationContext(), "phone", "");
        if(!TextUtils.isEmpty(phoneString)){
            phoneInput.setText(phoneString);
            phoneInput.setSelection(phoneInput.getText().length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_left:
                exitWithAnimation();
                break;

            case R.id.btn_next:
                // Spaces are stripped before validation, so a number entered with spaces is both
                // checked and sent without them.
                final String phoneNumber = phoneInput.getText().toString().replace(" ", "");
                // When checkEmpty returns true, nothing else happens in this branch; the
                // empty-number message is handed to checkEmpty for that case. Only a non-empty
                // number reaches the format check.
                if(TextFormatter.checkEmpty(phoneNumber, "手机号码不能为空")){
                }
                else {
                    // A number that fails the mobile format check only gets a toast, and no
                    // request is sent.
                    if(!TextFormatter.isMobileNumber(phoneNumber)){
                        ToastUtils.showToast(getApplicationContext(),"手机号码格式错误");
                    }
                    else {
                        LinkedHashMap<String, String> paraMap= new LinkedHashMap<>();
                        paraMap.put("clientKey", "YOUR_CLIENT_KEY");
                        paraMap.put("mobile", phoneNumber);
                        new HttpRequest.Builder()
                                .setContext(this)
                                .setUrl(MyApplication.SERVER_URL + "/api/checkMobile")
                                .setParams(paraMap)
                                .setMobile(phoneNumber)
                                .setListener(new ResponseListener() {
                                    @Override
                                    public void onSuccess(String response) {
                                        // The body is parsed with CommonUtils.parseInt, and 0
                                        // means no account. For example, "0" shows the not-found
                                        // dialog, while "1" moves on to the second step.
                                        if (CommonUtils.parseInt(response)==0) {
                                            CommonUtils.showMessageDialog(ForgetPasswordFirstActivity.this, false, "手机号码不存在");
                                        } else {
                                            Bundle mBundle = new Bundle();
                                            // The cleaned number is passed under phoneNumber. The
                                            // second step reads that key and sends a code to it as
                                            // soon as it opens.
                                            mBundle.putString("phoneNumber", phoneNumber);
                                            new ActivityJumper.JumpBuilder()
                                                    .setContext(ForgetPasswordFirstActivity.this)
                                                    .setExtras(mBundle)
                                                    .setTargetClass(ForgetPasswordSecondActivity.class)
                                                    .start();
                                        }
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

            default:
                break;

        }
    }
}
