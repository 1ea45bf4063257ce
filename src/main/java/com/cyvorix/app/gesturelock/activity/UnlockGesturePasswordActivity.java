/*
 * Shows a gesture-lock screen where the user draws a pattern on a LockPatternView to unlock the
 * app. The pattern listener hashes the drawn cells with GestureLockManager.patternToHash and
 * GestureHasher.encode, then compares the result with the stored value that GesturePasswordManager
 * finds for the logged-in account's mobile number. A match opens MainActivity and finishes this
 * screen. A wrong pattern of at least four cells counts an error and lights the same cells on a
 * 3x3 preview grid; a shorter one only shows a toast. At five counted errors, and also from the
 * forget button after confirming, the user is sent to LoginActivity with a different jumpLogintag
 * value.
 */
package com.cyvorix.app.gesturelock.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorix.app.R;
import com.cyvorix.app.activity.MainActivity;
import com.cyvorix.app.activity.myaccount.LoginActivity;
import com.cyvorix.app.application.MyApplication;
import com.cyvorix.app.base.BaseActivity;
import com.cyvorix.app.gesture.GesturePassword;
import com.cyvorix.app.gesture.GesturePasswordManager;
import com.cyvorix.app.gesturelock.pattern.GestureLockManager;
import com.cyvorix.app.gesturelock.view.LockPatternView;
import com.cyvorix.app.http.GestureHasher;
import com.cyvorix.app.util.ActivityJumper;
import com.cyvorix.app.util.ToastUtils;
import com.cyvorix.app.view.DialogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 解锁手势密码页面
 */
public class UnlockGesturePasswordActivity extends BaseActivity {
    private TextView loginDrawTip; // 登录绘制手势提示
    private TextView forgetButton; // 忘记手势密码按钮
    private LockPatternView lockView; // 手势密码
    private LinearLayout wrongLayout; // 手势密码错误容器
    private LinearLayout correctLayout; // 手势密码正确容器
    private TextView promptText; // 手势密码绘制错误信息
    private Animation shakeAnimation; // 手势密码错误晃动动画
    /**
     * Grows only for wrong patterns of four or more cells and is never reset here; reaching 5
     * triggers the too-many-errors dialog.
     */
    private int errorCount = 0; // 手势密码错误计数
    /**
     * Indexed [row][column] so that Cell.getRow and Cell.getColumn address it directly; filled by
     * initPreviewCells.
     */
    private View[][] previewCells = new View[3][3];
    private GesturePasswordManager gesturePasswordManager;
    /**
     * Copy of the latest wrong pattern that was long enough to count; while it is null,
     * highlightPreviewCells leaves every preview cell dimmed.
     */
    protected List<LockPatternView.Cell> lastPattern = null; // 上一次手势密码

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gesturepassword_unlock);
        // Must come after setContentView, because initViews looks up its views with findViewById.
        initViews();
    }

    /**
     * 界面初始化方法
     */
    private void initViews() {
        loginDrawTip = (TextView) findViewById(R.id.tv_gestures_login_draw);
        forgetButton = (TextView) findViewById(R.id.tv_gesture_forget);
        lockView = (LockPatternView) findViewById(R.id.gesturepwd_unlock_lockview);
        wrongLayout = (LinearLayout) findViewById(R.id.ll_wrong);
        correctLayout = (LinearLayout) findViewById(R.id.ll_correct);
        promptText = (TextView) findViewById(R.id.tv_gestures_password_prompt);

        // patternListener and forgetListener are field initializers, so they already exist when
        // initViews attaches them.
        lockView.setOnPatternListener(patternListener);
        lockView.setTactileFeedbackEnabled(true);// 可触感反馈
        // 动画
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_x);

        forgetButton.setOnClickListener(forgetListener);
        wrongLayout.setVisibility(View.GONE);
        correctLayout.setVisibility(View.VISIBLE);

        // Must run before any wrong pattern is drawn, since highlightPreviewCells and
        // resetPreviewCells dereference every grid entry.
        initPreviewCells();
        gesturePasswordManager = new GesturePasswordManager(this);
    }

    /**
     * 初始化PreViewCells
     *
     */
    private void initPreviewCells() {
        previewCells = new View[3][3];
        // Ids preview_0 to preview_8 are laid out row by row, so id n goes to row n / 3, column n
        // % 3; for example, preview_5 goes to [1][2].
        previewCells[0][0] = findViewById(R.id.gesturepwd_setting_preview_0);
        previewCells[0][1] = findViewById(R.id.gesturepwd_setting_preview_1);
        previewCells[0][2] = findViewById(R.id.gesturepwd_setting_preview_2);
        previewCells[1][0] = findViewById(R.id.gesturepwd_setting_preview_3);
        previewCells[1][1] = findViewById(R.id.gesturepwd_setting_preview_4);
        previewCells[1][2] = findViewById(R.id.gesturepwd_setting_preview_5);
        previewCells[2][0] = findViewById(R.id.gesturepwd_setting_preview_6);
        previewCells[2][1] = findViewById(R.id.gesturepwd_setting_preview_7);
        previewCells[2][2] = findViewById(R.id.gesturepwd_setting_preview_8);
    }

    /**
     *
     * 根据 LockPattern highlight 相应的PreviewCells
     *
     */
    private void highlightPreviewCells() {
        // Resetting first clears cells left lit by an earlier wrong pattern, so exactly the cells
        // of lastPattern end up highlighted.
        resetPreviewCells();
        if (lastPattern == null) {
            return;
        }
        for (LockPatternView.Cell cell : lastPattern) {
            previewCells[cell.getRow()][cell.getColumn()]
                    .setBackgroundResource(R.drawable.img_solid_circle);
        }
    }

    /**
     *
     * 重设PreviewCells
     *
     */
    private void resetPreviewCells() {
        for (int i = 0; i < previewCells.length; i++) {
            for (int j = 0; j < previewCells[i].length; j++) {
                previewCells[i][j]
                        .setBackgroundResource(R.drawable.img_solid_circle_dis);
            }
        }
    }

    /**
     * 显示错误次数过多对话框，确认后启动登录界面
     */
    private void showTooManyErrorsDialog() {
        // The dialog cannot be cancelled, so confirming is the only way on; it opens LoginActivity
        // with jumpLogintag 2, where the forget flow passes 1.
        DialogHelper.create(this).setTitle("手势密码错误超过5次").setMessage("手势密码错误超过5次,需要输入登录密码登录。").setConfirmText("去登录")
                .setCancelable(false).setSingleCallback(new DialogHelper.SingleCallback() {

                    @Override
                    public void onConfirm() {
                        Bundle mBundle = new Bundle();
                        mBundle.putInt("jumpLogintag", 2);
                        new ActivityJumper.JumpBuilder().setContext(UnlockGesturePasswordActivity.this)
                                .setExtras(mBundle).setStartEnterAnim(R.anim.in_from_bottom)
                                .setStartExitAnim(R.anim.out_no_change).setTargetClass(LoginActivity.class).start();
                    }
                });

    }

    /**
     * 解锁手势密码
     */
    protected LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {

        @Override
        public void onPatternStart() {
            // Drops a clear that is still pending from a previous wrong attempt, so it cannot wipe
            // the pattern now being drawn.
            lockView.removeCallbacks(clearPatternTask);
        }

        @Override
        public void onPatternCleared() {
            lockView.removeCallbacks(clearPatternTask);
        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        }

        @Override
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            if (pattern == null) {
                return;
            }

            // 读取当前账号保存的手势密码
            GesturePassword mGesturePassword = gesturePasswordManager.findByPhoneNo(MyApplication.getInstance().getLoginModel()
                    .getMobile());
            // Only the encoded hash strings are compared; the stored value comes from the account
            // whose mobile number is read from the login model.
            byte[] hash = GestureLockManager.patternToHash(pattern);
            String encode = GestureHasher.encode(hash);

            if (TextUtils.equals(encode, mGesturePassword.getGesturePassword())) {
                lockView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                // The order is to start MainActivity, show the toast, then finish, so that Back
                // from MainActivity does not return to this lock screen.
                new ActivityJumper.JumpBuilder().setLauncher(UnlockGesturePasswordActivity.this)
                        .setTargetClass(MainActivity.class).start();
                ToastUtils.showToast(getApplicationContext(),"解锁成功");
                UnlockGesturePasswordActivity.this.finish();
            } else {  // 手势密码不匹配
                lockView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                // Patterns under four cells are not counted, leave the preview grid and prompt
                // unchanged, and get only a toast.
                if (pattern.size() >= 4) {
                    lastPattern = new ArrayList<LockPatternView.Cell>(pattern);
                    errorCount++;
                    wrongLayout.setVisibility(View.VISIBLE);
                    correctLayout.setVisibility(View.GONE);
                    highlightPreviewCells();
                    // The remaining chances are 5 minus the counted errors; for example, the third
                    // counted error shows 2.
                    int remaining = 5 - errorCount;
                    promptText.setText("绘制手势密码错误，请重新绘制，还有" + remaining + "次机会");
                } else {
                    ToastUtils.showToast(getApplicationContext(),"输入长度不够，请重试");
                }
                // 手势错误超过5次
                if (errorCount >= 5) {
                    // At the limit, the pattern is cleared immediately and no delayed clear is
                    // posted before the dialog appears.
                    lockView.clearPattern();
                    showTooManyErrorsDialog();
                } else {
                    // The wrong pattern stays visible for 2000 ms unless the user starts drawing
                    // again, in which case onPatternStart cancels this task.
                    lockView.postDelayed(clearPatternTask, 2000);
                }
            }
        }
    };

    // 清除手势密码
    private Runnable clearPatternTask = new Runnable() {
        // Posted on lockView through postDelayed and cancelled through removeCallbacks on the same
        // view, so both refer to this one Runnable instance.
        public void run() {
            lockView.clearPattern();
        }
    };

    // 忘记手势密码点击事件
    private View.OnClickListener forgetListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Confirming opens LoginActivity with jumpLogintag 1 and the slide-in-from-bottom
            // animation; cancelling only closes the dialog and leaves the lock screen as it was.
            DialogHelper.create(UnlockGesturePasswordActivity.this).setTitle("忘记手势密码")
                    .setMessage("你需要输入登录密码来重设手势密码").setCancelable(false)
                    .setConfirmCallback(new DialogHelper.ConfirmCancelCallback() {
                        @Override
                        public void onConfirm() {
                            Bundle mBundle = new Bundle();
                            mBundle.putInt("jumpLogintag", 1);
                            new ActivityJumper.JumpBuilder().setContext(UnlockGesturePasswordActivity.this)
                                    .setExtras(mBundle).setStartEnterAnim(R.anim.in_from_bottom)
                                    .setStartExitAnim(R.anim.out_no_change).setTargetClass(LoginActivity.class)
                                    .start();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        }
    };

}
