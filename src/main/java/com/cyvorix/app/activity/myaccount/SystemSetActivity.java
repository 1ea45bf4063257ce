/*
 * Settings screen that shows the app version and offers logout. Tapping the logout text opens a
 * confirm dialog. Confirming calls /api/logout, and on success the screen sets the
 * "loginOut_SharedPreferences" flag, clears MyApplication's login model and deletes the
 * "zundailogininfo" file, then opens LoginActivity with a jumpLogintag extra. Cancelling does
 * nothing.
 */
package com.cyvorix.app.activity.myaccount;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.viewinject.core.ViewInjector;
import com.viewinject.core.view.annotation.ViewById;
import com.android.volley.VolleyError;
import com.cyvorix.app.R;
import com.cyvorix.app.application.MyApplication;
import com.cyvorix.app.http.HttpRequest;
import com.cyvorix.app.http.ResponseListener;
import com.cyvorix.app.util.ActivityJumper;
import com.cyvorix.app.util.PrefsStore;
import com.cyvorix.app.util.StorageUtils;
import com.cyvorix.app.util.SystemUtils;
import com.cyvorix.app.view.DialogHelper;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class SystemSetActivity extends SwipeBackActivity {

    @ViewById(R.id.tv_version_info)
    private TextView versionText;
    @ViewById(R.id.tv_eixt)
    private TextView logoutText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_set);
        initViews();
    }

    private void initViews() {
        ViewInjector.inject(this);
        setTopBarTitle("系统设置");
        // versionName comes from the package info that SystemUtils returns, after a fixed label
        // prefix.
        versionText.setText("版本信息：" + SystemUtils.getPackageInfo().versionName);
        logoutText.setOnClickListener(logoutListener);
    }

    private View.OnClickListener logoutListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showLogoutDialog();
        }
    };

    private void showLogoutDialog() {
        // The dialog is built non-cancelable, so the outcome goes through one of the two callbacks
        // below.
        DialogHelper.create(this)
                .setTitle("注销")
                .setMessage("确定注销登录？")
                .setCancelable(false)
                .setConfirmCallback(new DialogHelper.ConfirmCancelCallback() {

                    @Override
                    public void onConfirm() {
                        // The logout request carries no parameters; it only sets the context, URL
                        // and listener.
                        new HttpRequest.Builder()
                                .setContext(SystemSetActivity.this)
                                .setUrl(MyApplication.SERVER_URL + "/api/logout")
                                .setListener(new ResponseListener() {

                                    @Override
                                    public void onSuccess(String msg) {
                                        // The flag, the in-memory model and the persisted file are
                                        // all cleared before the jump; these are the same model
                                        // and file that RegisterFourthActivity writes, while its
                                        // "phone" preference is left in place.
                                        PrefsStore.put(SystemSetActivity.this, "loginOut_SharedPreferences", true);
                                        MyApplication.getInstance().clearLoginModel();
                                        StorageUtils.deleteFile("zundailogininfo");
                                        Bundle mBundle = new Bundle();
                                        // Passed to LoginActivity as the "jumpLogintag" extra for
                                        // that screen to read.
                                        mBundle.putInt("jumpLogintag", 3);
                                        new ActivityJumper.JumpBuilder().setLauncher(SystemSetActivity.this)
                                                .setExtras(mBundle).setStartEnterAnim(R.anim.in_from_bottom).setStartExitAnim(R.anim.out_no_change)
                                                .setTargetClass(LoginActivity.class).start();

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
                    public void onCancel() {

                    }
                });
    }
}
