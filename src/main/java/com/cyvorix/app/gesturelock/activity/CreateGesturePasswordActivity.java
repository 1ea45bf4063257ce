/*
 * Runs a two-step gesture setup: the user draws a pattern of at least four cells, draws it again
 * to confirm, and the matching pattern is hashed, encoded and stored against the logged-in user's
 * mobile number. The pattern listener reads the current stage and calls updateStage, which sets
 * the prompt or toast, the view's display mode and the 3x3 preview grid. The current stage and the
 * first pattern are the shared state; both are saved when the activity is recreated and restored
 * in onCreate. After saving, the screen closes and, unless it was opened with tag 1, opens the
 * main screen.
 */
package com.cyvorix.app.gesturelock.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyvorix.app.R;
import com.cyvorix.app.activity.MainActivity;
import com.cyvorix.app.application.MyApplication;
import com.cyvorix.app.base.BaseActivity;
import com.cyvorix.app.gesture.GesturePassword;
import com.cyvorix.app.gesture.GesturePasswordManager;
import com.cyvorix.app.gesturelock.pattern.GestureLockManager;
import com.cyvorix.app.gesturelock.view.LockPatternView;
import com.cyvorix.app.http.GestureHasher;
import com.cyvorix.app.util.ActivityJumper;
import com.cyvorix.app.util.TextFormatter;
import com.cyvorix.app.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class CreateGesturePasswordActivity extends BaseActivity {
    private LockPatternView lockPatternView;
    protected TextView promptText;
    private GesturePasswordManager gesturePasswordManager;
    /**
     * 进入这个页面的来源标记,用于处理跳转逻辑(不为1时设置成功后跳入首页)
     */
    private int jumpFromTag;

    /**
     * The pattern chosen in the first step, waiting to be confirmed.
     */
    protected List<LockPatternView.Cell> chosenPattern = null;

    /**
     * The states of the gesture lock activity.
     */
    protected enum Stage {

        Introduction(
                R.string.lockpattern_first_gestures_prompt,
                R.string.lockpattern_first_gestures_password_prompt
        ),
        /**
         * messageResId is -1 here, but that value is never passed to setText, because updateStage
         * only shows this stage's header as a toast.
         */
        ChoiceTooShort(
                R.string.lockpattern_recording_incorrect_too_short,
                -1
        ),
        NeedToConfirm(
                R.string.lockpattern_second_gestures_prompt,
                R.string.lockpattern_second_gestures_password_prompt
        ),
        ConfirmWrong(
                R.string.lockpattern_first_gestures_prompt,
                R.string.lockpattern_need_to_unlock_wrong
        );

        /**
         * @param headerResId  The message shown as a toast for this stage.
         * @param messageResId The prompt text shown for this stage, -1 if none.
         */
        Stage(int headerResId, int messageResId) {
            this.headerResId = headerResId;
            this.messageResId = messageResId;
        }

        final int headerResId;
        final int messageResId;// The prompt text shown for this stage.
    }

    /**
     * Drives both the listener's branching and the saved instance state; it is only ever left at
     * Introduction, ChoiceTooShort or NeedToConfirm, because updateStage turns ConfirmWrong back
     * into Introduction.
     */
    private CreateGesturePasswordActivity.Stage stage = Stage.Introduction;

    /**
     * Posted with a delay after a rejected pattern so the red pattern stays visible for a moment
     * before it is wiped.
     */
    private Runnable clearPatternTask = new Runnable() {
        public void run() {
            lockPatternView.clearPattern();
        }
    };

    /**
     * Indexed [row][column] to match LockPatternView.Cell, so each drawn cell maps straight onto
     * one preview dot.
     */
    private View[][] previewCells = new View[3][3];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gesturepassword_create);
        // When the extras or the key are absent, jumpFromTag stays 0, so by default a successful
        // save opens the main screen.
        final Bundle mBundle = getIntent().getExtras();
        if (null != mBundle) {
            jumpFromTag = mBundle.getInt("jumpGesturetag");
        }
        initView();
        initPreviewCells();
        lockPatternView.setOnPatternListener(patternListener);
        lockPatternView.setTactileFeedbackEnabled(true);
        gesturePasswordManager = new GesturePasswordManager(this);
        // restore from previous state
        if (savedInstanceState == null) {
            // Only the first time
            updateStage(Stage.Introduction);
        } else {
            // The saved pattern is restored before updateStage runs, so that a restored
            // NeedToConfirm stage can highlight it in the preview grid.
            final String patternString = savedInstanceState.getString("chosenPattern");
            if (patternString != null) {
                chosenPattern = GestureLockManager.stringToPattern(patternString);
            }
            // Relies on the ordinal written in onSaveInstanceState, so reordering the Stage
            // constants would restore the wrong stage.
            updateStage(CreateGesturePasswordActivity.Stage.values()[savedInstanceState.getInt("uiStage")]);
        }
        // Any half-drawn pattern is dropped on every creation, whichever stage was restored.
        lockPatternView.clearPattern();
        lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
    }

    private void initView() {
        lockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_create_lockview);
        promptText = (TextView) findViewById(R.id.tv_gestures_password_prompt);
    }

    private void initPreviewCells() {
        // 初始化预览的主界面布局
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
     * 将chosenPattern中的cell高亮展示给用户
     */
    private void highlightChosenCells() {
        // All nine dots are dimmed first so that dots from an earlier pattern do not stay lit.
        resetPreviewCells();
        if (chosenPattern != null) {
            for (LockPatternView.Cell cell : chosenPattern) {
                previewCells[cell.getRow()][cell.getColumn()].setBackgroundResource(R.drawable.img_solid_circle);
            }
        }
    }

    private void resetPreviewCells() {
        for (int i = 0; i < previewCells.length; i++) {
            for (int j = 0; j < previewCells[i].length; j++) {
                previewCells[i][j].setBackgroundResource(R.drawable.img_solid_circle_dis);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved by ordinal; onCreate converts it back with Stage.values().
        outState.putInt("uiStage", stage.ordinal());
        if (chosenPattern != null)
            outState.putString("chosenPattern", GestureLockManager.patternToString(chosenPattern));
    }

    /**
     * Updates the prompt and the pattern view appropriate to what stage the
     * user is at in choosing a pattern.
     *
     * @param newStage The new stage.
     */
    private void updateStage(CreateGesturePasswordActivity.Stage newStage) {

        stage = newStage;

        // A too-short pattern gets only a toast; the prompt text keeps its previous message.
        if (newStage == Stage.ChoiceTooShort) {
            ToastUtils.showToastRes(getApplicationContext(), newStage.headerResId);
        } else if (newStage == Stage.ConfirmWrong) {
            // A failed confirmation is reported and the stage drops back to Introduction, so the
            // next pattern starts a new first step and replaces chosenPattern.
            MyApplication.getInstance().getGestureLockManager().reportFailedAttempt();
            promptText.setText(newStage.messageResId);
            stage = Stage.Introduction;
        } else {
            promptText.setText(newStage.messageResId);
        }
        // reset the display mode of the pattern view
        lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
        // the rest of the stuff varies enough that it is easier just to handle
        // on a case by case basis.

        switch (stage) {
            // Switches on the adjusted field rather than newStage, so a ConfirmWrong request runs
            // the Introduction branch and clears the pattern at once.
            case Introduction:
                lockPatternView.clearPattern();
                break;
            case ChoiceTooShort:
                lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                // Shows the pattern in red, then clears it after the delay.
                scheduleClearPattern();
                break;
            case NeedToConfirm:
                lockPatternView.clearPattern();
                // Shows the first pattern in the preview grid while the user redraws it.
                highlightChosenCells();
                break;
            case ConfirmWrong:
                lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                scheduleClearPattern();
                break;
        }
    }

    private void scheduleClearPattern() {
        // Removing first keeps at most one pending clear, so repeated rejections restart the 2000
        // ms wait instead of stacking clears.
        lockPatternView.removeCallbacks(clearPatternTask);
        lockPatternView.postDelayed(clearPatternTask, 2000L);
    }

    /**
     * The pattern listener that responds according to a user choosing a new
     * lock pattern.
     */
    protected LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {

        public void onPatternStart() {
            // Cancels a pending clear so a new drawing is not wiped halfway through.
            lockPatternView.removeCallbacks(clearPatternTask);
        }

        public void onPatternCleared() {
            lockPatternView.removeCallbacks(clearPatternTask);
        }

        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        }

        // Only a finished pattern reaches this point; the stage decides whether it is a first
        // choice or a confirmation.
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            if (pattern == null) {
                return;
            }
            if (stage == Stage.NeedToConfirm || stage == Stage.ConfirmWrong) {
                if (chosenPattern == null)
                    throw new IllegalStateException("null chosen pattern in stage 'need to confirm");
                // List equality compares cells in order, so the same cells drawn in a different
                // order count as a mismatch.
                if (chosenPattern.equals(pattern)) {
                    saveChosenPattern();
                } else {
                    updateStage(Stage.ConfirmWrong);
                }
            } else if (stage == Stage.Introduction || stage == Stage.ChoiceTooShort) {
                // Needs at least four cells: a three-cell pattern sets ChoiceTooShort, shows a
                // toast and clears after two seconds, and the user stays on the first step.
                if (pattern.size() < 4) {
                    updateStage(Stage.ChoiceTooShort);
                } else {
                    // Copied so that later changes to the list passed in cannot alter the stored
                    // choice.
                    chosenPattern = new ArrayList<>(pattern);
                    updateStage(Stage.NeedToConfirm);
                }
            } else {
                throw new IllegalStateException(
                        "Unexpected stage " + stage + " when " + "entering the pattern.");
            }
        }

    };

    private void saveChosenPattern() {
        // Only the encoded hash of the pattern is stored, never the list of cells itself.
        final byte[] hash =
                GestureLockManager.patternToHash(chosenPattern);
        String gesture=GestureHasher.encode(hash);
        GesturePassword gesturePassword = new GesturePassword();
        gesturePassword.setGesturePassword(gesture);
        gesturePassword.setPhoneNo(MyApplication.getInstance().getLoginModel().getMobile());
        GesturePassword  previousPassword = gesturePasswordManager.findByPhoneNo(MyApplication.getInstance().getLoginModel().getMobile());
        // A record that exists but has an empty password is handled like a missing one and
        // inserted instead of updated.
        if (previousPassword==null|| TextFormatter.isEmpty(previousPassword.getGesturePassword())) {
            gesturePasswordManager.insert(gesturePassword);
        } else {
            gesturePasswordManager.update(gesturePassword);
        }
        ToastUtils.showToast(getApplicationContext(), "密码设置成功");
        // Tag 1 means the caller expects control back, so only finish() runs; any other value
        // opens the main screen first.
        if (jumpFromTag != 1) {
            new ActivityJumper.JumpBuilder().setLauncher(this)
                    .setTargetClass(MainActivity.class)
                    .start();
        }
        finish();
    }

    /**
     * Back presses are ignored, so this screen can only be left by completing the setup.
     */
    @Override
    public void onBackPressed() {

    }
}
