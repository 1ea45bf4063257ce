/*
 * Static helpers that turn raw strings into display text: length and empty checks that show a
 * toast on failure, extraction of a six-digit code from an SMS body, mobile number matching, money
 * parsing and formatting, lookup tables that map status codes to Chinese labels, and masking of
 * card numbers, names and ID numbers. Each method works on its own arguments and shares no state;
 * several check for null or empty input first, using isEmpty or TextUtils.isEmpty.
 */
package com.cyvorix.app.util;

import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;

import com.cyvorix.app.application.MyApplication;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextFormatter {

	/**
	 * 检查长度
	 * @param mSequence
	 * @param min
	 * @param max
	 * @param err
	 * @return
	 */
    public static boolean checkLength(CharSequence mSequence, int min, int max, String err){
        // Bounds are inclusive: with min 6 and max 16, lengths 6 through 16 pass, and anything
        // else shows err and returns false.
        boolean ret = true;
        if(mSequence.length() < min || mSequence.length() > max){
            ret = false;
            ToastUtils.showToast(MyApplication.getInstance(),err);
        }
        return ret;
    }

	/**
	 * 检查空
	 * @param mSequence
	 * @param err
	 * @return
	 */
    public static boolean checkEmpty(CharSequence mSequence, String err){
        // The result is the reverse of checkLength: true means the input failed, because it was
        // null or empty.
        boolean ret = false;
        if(TextUtils.isEmpty(mSequence)){
            ret = true;
            ToastUtils.showToast(MyApplication.getInstance(), err);
        }
        return ret;
    }

	/**
	 * 从本文中获取验证码
	 * @param smsBody
	 * @return
	 */
    public static String extractSmsCode(String smsBody){
        // Takes the first six digits found, so "code 1234567" yields "123456"; the result is ""
        // when no digits match.
        Pattern pattern = Pattern.compile("\\d{6}");
        Matcher matcher = pattern.matcher(smsBody);
        String verifyCode = "";
        if (matcher.find()) {
            verifyCode = matcher.group();
        }
        return verifyCode;
    }

	/**
	 * 测试是不是手机号码
	 * @param mobiles
	 * @return
	 */
    public static boolean isMobileNumber(String mobiles) {
        // Matches exactly 11 digits in all, for example "13800000000", because matches() must
        // consume the whole string.
        String telRegex = "[1][358]\\d{9}";//"[1]"代表第1位为数字1，"[358]"代表第二位可以为3、5、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
        if (TextUtils.isEmpty(mobiles)) return false;
        else return mobiles.matches(telRegex);
    }

	public static BigDecimal parseAmount(String decimal) {
		if(isEmpty(decimal))return new BigDecimal(0);
		// A non-numeric string makes the BigDecimal constructor throw NumberFormatException.
		BigDecimal moneyDecimal=new BigDecimal(decimal);
		BigDecimal base=new BigDecimal(10000);
		// Dividing by 10000 always has an exact result, so divide without a scale cannot throw;
		// "25000" gives 2.5.
		return moneyDecimal.divide(base);
	}

	/**
	 * 获得文字的高度
	 * @param mTextPaint
	 * @return
	 */
	public static int fontHeight(TextPaint mTextPaint) {
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		// Ascent is negative in FontMetrics, so the subtraction adds the two extents together
		// before rounding up.
		return (int) Math.ceil(fm.descent - fm.ascent);
	}

	public static String termUnit(String termUnit){
		if (TextUtils.equals(termUnit,"-1")){
			return "年";
		}else if(TextUtils.equals(termUnit,"0")){
			return "个月";
		}else if(TextUtils.equals(termUnit,"1")){
			return "天";
		}
		return "";
	}

	//0 正常收款(提前还款时为提前还款)，1.提前还款，-1.未收款，-2.逾期未收款，-3.本金垫付，-4.逾期收款，-5.待收款，-6.逾期待收款，-7.已转让出
	public static String repaymentState(String repaymentState,Boolean repaymentPrepayment){
		if (TextUtils.equals(repaymentState,"-1")){
			return "未收款";
		}else if(TextUtils.equals(repaymentState,"-2")) {
			return "逾期未收款";
		}else if(TextUtils.equals(repaymentState,"-3")) {
			return "本金垫付";
		}else if(TextUtils.equals(repaymentState,"-4")) {
			return "逾期收款";
		}else if(TextUtils.equals(repaymentState,"-5")) {
			return "待收款";
		}else if(TextUtils.equals(repaymentState,"-6")) {
			return "逾期待收款";
		}else if(TextUtils.equals(repaymentState,"-7")) {
			return "已转让出";
		}else if(TextUtils.equals(repaymentState,"0")){
			// The prepayment flag changes the label only for state "0"; state "1" is always a
			// prepayment.
			return repaymentPrepayment ?"提前还款" : "正常收款";
		}else if(TextUtils.equals(repaymentState,"1")) {
			return "提前还款";
		}
		return "";
	}

	//-1，-2，-5，-6 未收款；0，-3，-4 已收款
	public static String paidStatus(String repaymentState){
		// Codes not listed here, such as "1" or "-7", fall through to an empty label.
		if ("-1".equals(repaymentState)|| "-2".equals(repaymentState)|| "-5".equals(repaymentState)|| "-6".equals(repaymentState)){
			return  "未收款";
		}else if ("0".equals(repaymentState)|| "-3".equals(repaymentState)|| "-4".equals(repaymentState)) {
			return  "已收款";
		}
		return "";
	}

	public static String stripBrackets(String productName){ return isEmpty(productName) ? "": productName.replaceAll("【|】",""); }

	public static String loanTypeTag(String productName){
		if (isEmpty(productName)){ return ""; }
		// The contains checks run in this order and the first match returns, so a name with
		// several bracketed tags gets the tag that is checked first.
		if (productName.contains("【域名贷款】")) {
			return "域";
		} if (productName.contains("【实地考察】")) {
			return "实";
		}else if (productName.contains("【域名贷】")){
			return "域";
		}else if (productName.contains("【保证贷】")){
			return "保";
		}else if (productName.contains("【车商贷】")){
			return "车";
		}
		return "";
	}

	public static String formatMoneyWithSymbol(String mString){
		String money;
		if (isEmpty(mString)){
			money="￥0.00";
		}else {
			// Uses grouped thousands and exactly two decimals: "1234.5" becomes "￥1,234.50".
			DecimalFormat df = new DecimalFormat("￥###,##0.00");
			money=df.format(CommonUtils.parseDouble(mString));
		}
		return money;
	}

	public static String formatMoney(String mString){
		String money;
		if (isEmpty(mString)){
			money="0.00";
		}else {
			DecimalFormat df = new DecimalFormat("###,##0.00");
			money=df.format(CommonUtils.parseDouble(mString));
		}
		return money;
	}

    public static String roundToMultiple(String mAmount, int multiple) {
		double doubleAmount=CommonUtils.parseDouble(mAmount);
        int intAmount=(int)Math.floor(doubleAmount);
        // Floors the amount and then drops the remainder by integer division: "1234.9" with
        // multiple 100 gives 1234, then 1200; a multiple of 0 throws ArithmeticException.
        return intAmount/multiple*(multiple)+"";
    }

    public static boolean isEmpty(String string) {
		return string == null || string.length() == 0;
	}

	public static String genderLabel(String mString){
		return "0".equals(mString)?"-": "1".equals(mString)?"男": "2".equals(mString)?"女": "";
	}

	public static String orDash(String mString){
		return isEmpty(mString)?"-":mString;
	}

	public static String maskCardNo(String cardNo){
		// Keeps the first and last four characters: "6222021234567890" becomes "6222 **** ****
		// 7890".
		return isEmpty(cardNo)?"":cardNo.substring(0,4)+" **** **** "+cardNo.substring(cardNo.length()-4);
	}

	public static String productTag(String productId){
		return "1".equals(productId) ? "保": "6".equals(productId) ? "车": "7".equals(productId) ? "域":"";
	}

	public static String lastFourDigits(String bank){
		return isEmpty(bank) || bank.length()<4?"":bank.substring(bank.length()-4);
	}

	public static String maskName(String name){
		// Keeps only the first character, so "张三" becomes "张**"; an empty name gives "*".
		return isEmpty(name)||name.length()<1?"*":name.substring(0, 1)+"**";
	}

	public static String maskIdPrefix(String idNo){ return isEmpty(idNo)||idNo.length()<4?"":idNo.substring(0, 4)+"***";}

	public static String maskId(String idNo){
		// Keeps the first four and last two characters with twelve stars between, whatever the
		// input's length, as long as it has at least six characters.
		return isEmpty(idNo)||idNo.length()<6?"":idNo.substring(0, 4)+"************"+idNo.substring(idNo.length()-2,idNo.length());
	}

	public static String scheduleStatus(String group, Double schedule){
		// For group "2" the label depends on progress: below 100 it offers purchase, and at 100 or
		// more it reads as fully funded.
		return "2".equals(group)?schedule<100d?"立即购买":"已满标":"3".equals(group)?"已满标":"4".equals(group)||"14".equals(group)?"还款中":"5".equals(group)?"已还款":"";
	}

	public static String productStatus(String state){
		return "1".equals(state)?"转让中":"2".equals(state)?"借款中":"3".equals(state)?"收款中":"4".equals(state)?"已完成":"5".equals(state)?"流标":"6".equals(state)?"已转让":"";
	}

	public static String twoDigits(int mInt){
		// Pads values below 10 with a leading zero, so 7 gives "07" and 12 gives "12".
		return mInt < 10 ? "0" + mInt : mInt+"";
	}

	public static String orZero(String mString){ return isEmpty(mString)?"0":mString; }
}
