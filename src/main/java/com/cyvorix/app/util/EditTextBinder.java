/*
 * Links an EditText to other views through text watchers. Most bind methods apply their rule once
 * to the current text and again after every edit. Button enabling goes by length, icons go by
 * non-empty text, and amount caps rewrite the text with the cap. The earnings view shows interest
 * computed from the amount and the loan terms. Every number is parsed with 0 passed as the
 * fallback.
 */
package com.cyvorix.app.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorix.app.R;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 输入框与按钮、图标、文本的联动
 */
public class EditTextBinder {

	/**
	 * 输入长度达到length时按钮可用，不足时不可用
	 */
	public static void bindButtonByLength(final EditText editText, final Button button, final int length) {
		// Applied once up front so the button already matches any text in the field before the
		// first edit.
		updateButton(editText, button, length);
		editText.addTextChangedListener(new SimpleWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				updateButton(editText, button, length);
			}
		});
	}

	private static void updateButton(EditText editText, Button button, int length) {
		// Counts characters. With length 6, five characters keep the button disabled and the sixth
		// enables it.
		if (editText.length() >= length) {
			button.setEnabled(true);
			button.setBackgroundResource(R.drawable.login_button);
		} else {
			button.setEnabled(false);
			button.setBackgroundResource(R.drawable.btn_ban_click);
		}
	}

	/**
	 * 手机号输入框的图标：有输入时为选中状态。icon为null时不做任何事
	 */
	public static void bindInputIcon(EditText editText, ImageView icon) {
		bindIcon(editText, icon);
	}

	/**
	 * 密码输入框的图标：有输入时为选中状态
	 */
	public static void bindPasswordIcon(EditText editText, ImageView icon) {
		bindIcon(editText, icon);
	}

	private static void bindIcon(final EditText editText, final ImageView icon) {
		// A null icon is tolerated so that layouts without the icon can share the call; in that
		// case no watcher is added.
		if (icon == null) {
			return;
		}
		icon.setSelected(editText.length() > 0);
		editText.addTextChangedListener(new SimpleWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				icon.setSelected(s.length() > 0);
			}
		});
	}

	/**
	 * 输入金额超过maxAmount时改为maxAmount
	 */
	public static void limitMaxAmount(final EditText editText, final double maxAmount) {
		// Unlike limitMaxInput, nothing is checked until the first edit. Each call adds another
		// watcher instead of replacing the previous one.
		editText.addTextChangedListener(new SimpleWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				capAmount(editText, s, maxAmount);
			}
		});
	}

	/**
	 * 投资金额不能超过剩余可投和可用余额中较小的一个。再次调用时替换上一次的限制（余额会变）
	 */
	public static void limitMaxInput(final EditText editText, Double remainMoney, Double balance) {
		// Math.min unboxes both Doubles, so neither may be null. Example: 5000 remaining and a
		// balance of 1200 give a cap of 1200.
		final double maxAmount = Math.min(remainMoney, balance);
		// The watcher is kept in the view's tag so a later call can find and remove it, so this
		// field's tag must not be used for anything else.
		if (editText.getTag() instanceof TextWatcher) {
			editText.removeTextChangedListener((TextWatcher) editText.getTag());
		}
		TextWatcher watcher = new SimpleWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				capAmount(editText, s, maxAmount);
			}
		};
		editText.setTag(watcher);
		editText.addTextChangedListener(watcher);
		// Applies the new cap to text already entered, since the balance may now be below it.
		capAmount(editText, editText.getText(), maxAmount);
	}

	private static void capAmount(EditText editText, Editable s, double maxAmount) {
		// setText fires this watcher again, but the capped value is equal to the cap, not above
		// it, so the re-entry stops after one pass.
		if (CommonUtils.parseDoubleOrDefault(s.toString(), 0) > maxAmount) {
			// stripTrailingZeros followed by toPlainString writes 1200.0 as 1200 rather than
			// 1200.0 or 1.2E+3.
			editText.setText(BigDecimal.valueOf(maxAmount).stripTrailingZeros().toPlainString());
			// Puts the cursor after the last digit of the replaced text.
			editText.setSelection(editText.length());
		}
	}

	/**
	 * 输入投资金额时显示预期收益，文字为"预期收益："+金额+"元"（BidTargetActivity按此截取金额）
	 *
	 * @param apr            年化收益率（百分数，如"12"为12%）
	 * @param unit           期限单位："-1"年，"0"月，"1"天
	 * @param period         期数
	 * @param repaymentStyle 还款方式："1"按月等额本息（期限为月时），其余按单利计算
	 */
	public static void bind(EditText editText, final TextView earningView, final String apr, final String unit,
			final String period, final String repaymentStyle) {
		earningView.setText(earningText(editText.getText().toString(), apr, unit, period, repaymentStyle));
		editText.addTextChangedListener(new SimpleWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				earningView.setText(earningText(s.toString(), apr, unit, period, repaymentStyle));
			}
		});
	}

	private static String earningText(String amountText, String apr, String unit, String period, String repaymentStyle) {
		double amount = CommonUtils.parseDoubleOrDefault(amountText, 0);
		double yearRate = CommonUtils.parseDoubleOrDefault(apr, 0) / 100;
		int periods = CommonUtils.parseIntOrDefault(period, 0);
		double interest;
		// Interest is the total of all instalments minus the principal. The rate and period guards
		// keep factor above 1, which avoids dividing by zero. Example: 10000 at 12% for 12 months
		// gives a monthRate of 0.01, a factor of about 1.1268, an instalment of about 888.49 and
		// interest of about 661.85.
		if ("0".equals(unit) && "1".equals(repaymentStyle) && yearRate > 0 && periods > 0) {
			// 等额本息：每月还款额 = 本金×月利率×(1+月利率)^期数 / ((1+月利率)^期数 - 1)
			double monthRate = yearRate / 12;
			double factor = Math.pow(1 + monthRate, periods);
			interest = amount * monthRate * factor / (factor - 1) * periods - amount;
		} else if ("0".equals(unit)) {
			// Simple interest counted in months. Example: 10000 at 12% for 3 months gives 300.00.
			interest = amount * yearRate * periods / 12;
		} else if ("1".equals(unit)) {
			// Days use a 365-day year. Example: 10000 at 12% for 30 days gives about 98.63.
			interest = amount * yearRate * periods / 365;
		} else {
			// Any other unit, including null and "-1", is counted in years.
			interest = amount * yearRate * periods;
		}
		// HALF_UP to two places, so 98.6301 shows as 98.63 and 0.005 shows as 0.01.
		return "预期收益：" + BigDecimal.valueOf(interest).setScale(2, RoundingMode.HALF_UP).toPlainString() + "元";
	}

	/**
	 * No-op TextWatcher, so the anonymous watchers above only have to override afterTextChanged.
	 */
	private static class SimpleWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}
}
