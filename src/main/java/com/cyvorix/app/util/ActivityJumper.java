/*
 * Switches screens through a launcher that is either an Activity or a support Fragment, configured
 * with the nested JumpBuilder. start() either finishes the launching activity, when no target
 * class is set, or builds an Intent for the target and starts it normally or for a result. After
 * that it applies a slide transition pair and, if asked, finishes the launching activity. The
 * builder copies its settings into an immutable jumper, so one builder can start several identical
 * jumps.
 */
package com.cyvorix.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cyvorix.app.R;
import com.cyvorix.app.context.ActivityLauncher;

public class ActivityJumper {

	private ActivityLauncher target;
	private Class<?> targetClass;
	private Bundle extras;
	private int enterAnim;
	private int exitAnim;

	private boolean finishAfter;
	private boolean autoStart;

	private int startEnterAnim;
	private int startExitAnim;

	private boolean forResult;
	private int requestCode;

	private ActivityJumper(JumpBuilder builder) {
		target = builder.launcher;
		targetClass = builder.targetClass;
		extras = builder.extras;

		enterAnim = builder.enterAnim;
		exitAnim = builder.exitAnim;

		finishAfter = builder.finishAfter;
		autoStart = builder.autoStart;

		startEnterAnim = builder.startEnterAnim;
		startExitAnim = builder.startExitAnim;

		forResult = builder.forResult;
		requestCode = builder.requestCode;
	}

	public void start() {
		// A missing launcher is rejected at once, before any other step.
		if (target == null) {
			throw new NullPointerException("mContext cannot be null");
		}
		// With no target class and an Activity launcher, the jump is an exit: finish first, then
		// override the transition with the finish animation pair.
		if (targetClass == null && (target instanceof Activity)) {
			((Activity) target).finish();
			applyFinishAnimation();
		} else {
			Intent intent = null;
			// The Intent is built from the activity itself or, for a fragment, from its host
			// activity, so a fragment must be attached when start() runs.
			if (target instanceof Activity) {
				intent = new Intent((Activity) target, targetClass);
			} else if (target instanceof Fragment) {
				intent = new Intent((((Fragment) target).getActivity()), targetClass);
			}
			if (extras != null) {
				intent.putExtras(extras);
			}
			// A result request takes priority over a plain start. setRequestCode turns it on
			// automatically.
			if (forResult) {
				target.startActivityForResult(intent, requestCode);
				applyStartAnimation();
			} else if (autoStart) {
				target.startActivity(intent);
				applyStartAnimation();
			}
			// Finishing after starting lets the new screen replace the current one in the back
			// stack.
			if (finishAfter && (target instanceof Activity)) {
				((Activity) target).finish();
			}
		}
	}

	/**
	 * 退出时的切换效果
	 * 
	 */
	private void applyFinishAnimation() {
		// Passing -1 for either resource turns the finish transition off.
		if (enterAnim != -1 && exitAnim != -1) {
			if (target instanceof Activity) {
				((Activity) target).overridePendingTransition(enterAnim,
						exitAnim);
			}
		}
	}

	/**
	 * 启动时的切换效果
	 * 
	 */
	private void applyStartAnimation() {
		// Passing -1 for either resource turns the start transition off. A fragment launcher
		// overrides the transition on its host activity.
		if (startEnterAnim != -1 && startExitAnim != -1) {
			if (target instanceof Activity) {
				((Activity) target).overridePendingTransition(startEnterAnim,
						startExitAnim);
			} else {
				((Fragment) target).getActivity()
						.overridePendingTransition(startEnterAnim,
								startExitAnim);
			}
		}
	}

	public static class JumpBuilder {
		private ActivityLauncher launcher = null;
		private Class<?> targetClass = null;
		private Bundle extras = null;

		/**
		 * The defaults slide in from the left and out to the right on exit, and in from the right
		 * and out to the left on start.
		 */
		private int enterAnim = R.anim.in_from_left;
		private int exitAnim = R.anim.out_to_right;
		private int startEnterAnim = R.anim.in_from_right;
		private int startExitAnim = R.anim.out_to_left;

		private boolean finishAfter = false;
		/**
		 * This defaults to true and no builder method changes it, so every jump that is not for a
		 * result starts its intent.
		 */
		private boolean autoStart = true;
		private boolean forResult = false;

		private int requestCode = 0;

		public JumpBuilder setLauncher(ActivityLauncher launcher) {
			this.launcher = launcher;
			return this;
		}

		public JumpBuilder setContext(Context mContext) {
			// The context is cast, so it must implement ActivityLauncher, as BaseActivity does.
			// Otherwise this throws ClassCastException.
			this.launcher = (ActivityLauncher) mContext;
			return this;
		}

		public JumpBuilder setTargetClass(Class<?> activityClass) {
			this.targetClass = activityClass;
			return this;
		}

		public JumpBuilder setExtras(Bundle mBundle) {
			this.extras = mBundle;
			return this;
		}

		public JumpBuilder setEnterAnim(int in) {
			enterAnim = in;
			return this;
		}

		public JumpBuilder setExitAnim(int out) {
			exitAnim = out;
			return this;
		}

		public JumpBuilder setStartEnterAnim(int startIn) {
			startEnterAnim = startIn;
			return this;
		}

		public JumpBuilder setStartExitAnim(int startOut) {
			startExitAnim = startOut;
			return this;
		}

		public JumpBuilder setFinishAfter(boolean finishActivity) {
			finishAfter = finishActivity;
			return this;
		}

		public JumpBuilder setForResult(boolean startActivityForResult) {
			forResult = startActivityForResult;
			return this;
		}

		public JumpBuilder setRequestCode(int requestCode) {
			this.requestCode = requestCode;
			// Setting a request code also forces a result start, so callers need not also call
			// setForResult.
			forResult = true;
			return this;
		}

		public ActivityJumper build() {
			return new ActivityJumper(this);
		}

		/**
		 * This shortcut builds a fresh jumper and starts it at once.
		 */
		public void start() {
			build().start();
		}
	}
}
