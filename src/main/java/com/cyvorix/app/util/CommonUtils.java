/*
 * Static helpers for screens: parsing numbers from display strings with -1 or a chosen fallback,
 * recolouring digits in a TextView, toggling password visibility, confirm dialogs, product icons,
 * random ids and leaving a screen with a bottom slide. Several helpers leave screens through
 * ActivityJumper, so the activity they receive must implement ActivityLauncher.
 */
package com.cyvorix.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Html;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorix.app.R;
import com.cyvorix.app.base.BaseActivity;
import com.cyvorix.app.util.ActivityJumper.JumpBuilder;
import com.cyvorix.app.view.DialogHelper;

import java.util.List;
import java.util.Random;

public class CommonUtils {
	/*获得数组中的资源ID*/
	public static int[] getResourceIds(Context mContext,int arrayId){
		// The array must name a typed array resource. It is recycled below once the ids have been
		// copied out.
		TypedArray ar = mContext.getResources().obtainTypedArray(arrayId);
		int len = ar.length();
		int[] resIds = new int[len];
		for (int i = 0; i < len; i++) {
			resIds[i] = ar.getResourceId(i, 0);
		}
		ar.recycle();
		return resIds;
	}
	
	public static int parseIntOrDefault(Object obj, int defValue) {
		try {
			// Commas and the yuan sign are stripped first, so "￥1,200" gives 1200. A null obj or
			// an unparseable value falls back to defValue.
			return Integer.parseInt(obj.toString().replace(",", "")
					.replace("￥", ""));
		} catch (Exception e) {
			return defValue;
		}
	}

	public static int parseInt(Object obj) {
		if (obj != null) {
			// -1 marks both null and unparseable input, so a real -1 cannot be told apart from a
			// failure.
			return parseIntOrDefault(obj.toString(), -1);
		} else {
			return -1;
		}
	}

	public static int subtractInt(String first, String second) {
		// A bad operand counts as -1. For example, "abc" minus "3" gives -4.
		return parseInt(first) - parseInt(second);
	}

	public static double parseDoubleOrDefault(Object obj, double defValue) {
		try {
			return Double.parseDouble(obj.toString().replace(",", "")
					.replace("￥", ""));
		} catch (Exception e) {
			return defValue;
		}
	}

	public static double parseDouble(Object obj) {
		if (obj != null) {
			// Like parseInt, this uses -1 as the failure value. For example, "1,234.5" parses to
			// 1234.5.
			return parseDoubleOrDefault(obj.toString(), -1);
		} else {
			return -1;
		}
	}

	public static double subtractDouble(String first, String second) {
		return parseDouble(first) - parseDouble(second);
	}

	public static double addDouble(String first, String second) {
		return parseDouble(first) + parseDouble(second);
	}

	/**
	 * 将textview中的数字以指定颜色显示
	 * 
	 * @param mTextView
	 */
	public static void highlightDigits(TextView mTextView, int color) {
		// 将digit取出并设置颜色
		if (mTextView != null) {
			int lenth = mTextView.length();
			// The text must be captured before it is cleared, since everything is rebuilt from
			// this copy. Any spans on non-digit characters are lost because they are appended as
			// plain strings.
			CharSequence mTextViewStr = mTextView.getText();
			mTextView.setText("");
			for (int i = 0; i < lenth; i++) {
				char x = mTextViewStr.charAt(i);
				if (Character.isDigit(x)) {
					// Each digit is appended as its own HTML font fragment, with the colour's int
					// value written into the color attribute.
					mTextView.append(Html.fromHtml("<font color='" + color
							+ "'>" + x + "</font>"));
				} else {
					mTextView.append(new StringBuilder().append(x).toString());
				}
			}
		}
	}

	/**
	 * 将textview中的数字以指定颜色显示
	 * 
	 * @param mTextView
	 */
	public static void highlightDigits(TextView mTextView, String color) {
		highlightDigits(mTextView, Color.parseColor(color));
	}

	// 标记按钮是否已经显隐藏文本
	public static void togglePasswordVisibility(EditText mEditText,
			ImageView mImageView) {
		// The ImageView's tag holds the state. An initial null tag falls into the masking branch.
		if ("隐藏".equals(mImageView.getTag())) {
			mEditText
					.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
			mImageView.setTag("显示");
			mImageView.setImageResource(R.drawable.icon_display_password_cheng);
		} else {
			mEditText.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
			mImageView.setTag("隐藏");
			mImageView.setImageResource(R.drawable.icon_hide_password_cheng);
		}
		// Puts the cursor at the end of the text after the transformation changes.
		mEditText.setSelection(mEditText.getText().length());
	}

	/**
	 * 显示一个提示框，确定按钮为提示框唯一的一个按钮
	 * 
	 * @param mContext
	 * @param isFinishActivity
	 *            是否关闭activity
	 * @param message
	 */
	public static void showMessageDialog(Context mContext,
			boolean isFinishActivity, String message) {
		DialogHelper
				.create(mContext)
				.setTitle("提示")
				.setMessage(message)
				.setCancelable(false)
				.setSingleCallback(
		 new DialogHelper.SingleCallback() {
						@Override
						public void onConfirm() {
							// Finishing happens only on confirm and only for an Activity context,
							// which must also implement ActivityLauncher for setContext.
							if (isFinishActivity
									&& mContext instanceof Activity) {
								// Without a target class, this finishes the activity with the
								// default finish animation pair.
								new JumpBuilder().setContext(mContext).start();
							}
						}
				});
	}

	public static boolean isEmpty(List<?> mList) {
		if (mList == null || mList.size() == 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * 根据产品id设置产品图标 
	 * @param mImageView
	 * @param productId 
	 *            产品ID
	 */
	public static void setProductIcon(ImageView mImageView,String productId) {
		// Only ids 1, 6 and 7 set an image. Any other id leaves the current image in place.
		if ("1".equals(productId)) {
			mImageView.setImageResource(R.drawable.icon_bid_bao);
		}
		if ("6".equals(productId)) {
			mImageView.setImageResource(R.drawable.icon_bid_che);
		}
		if ("7".equals(productId)) {
			mImageView.setImageResource(R.drawable.icon_bid_yu);
		}
	}


	/**
	 * 生成以ZD开头、后接8位随机数字的编号
	 */
	public static String generateId() {
		Random mRandom = new Random();
		StringBuffer stringBuffer = new StringBuffer(20);
		stringBuffer.append("ZD");

		// This appends 8 independent digits from 0 to 9, so the result is always 10 characters,
		// for example ZD04719382. Leading zeros are kept, and the ids are not guaranteed to be
		// unique.
		for (int i = 0; i < 8; i++) {
			stringBuffer.append(mRandom.nextInt(10));
		}
		return stringBuffer.toString();
	}

	public static void finishToBottom(BaseActivity mActivity) {
		SystemUtils.hideKeyboard(mActivity);
		// No target class is set, so the finish branch runs here with the bottom-slide pair used
		// as the finish animations.
		new JumpBuilder().setLauncher(mActivity)
				.setFinishAfter(true)
				.setEnterAnim(R.anim.out_no_change)
				.setExitAnim(R.anim.out_to_bottom).start();
	}
	
    /**
     * 非四舍五入的取整从整十
     * @param number
     * 		模糊数字
     */
	public static int roundToTens(int number) {
		// Integer division truncates toward zero, so 57 gives 50 and -57 gives -50.
		return (number / 10) * 10;
	}
}
