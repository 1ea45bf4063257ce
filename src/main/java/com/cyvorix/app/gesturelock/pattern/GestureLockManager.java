/*
 * Static helpers that convert a 3x3 gesture pattern to a digit string and back, and to a SHA-1
 * hash, all using the cell index row * 3 + column, from 0 to 8.
 */
package com.cyvorix.app.gesturelock.pattern;

import com.cyvorix.app.gesturelock.view.LockPatternView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * 手势图案与字符串、散列值之间的转换
 */
public class GestureLockManager {

	/**
	 * 字符串转为图案，每个数字是一个格子的 row * 3 + column
	 */
	public static List<LockPatternView.Cell> stringToPattern(String string) {
		List<LockPatternView.Cell> result = new ArrayList<LockPatternView.Cell>();
		for (int i = 0; i < string.length(); i++) {
			// Each character must be 0 to 8. For example, '5' gives index 5, which is row 1,
			// column 2; any other character gives an index that Cell.of cannot look up.
			int index = string.charAt(i) - '0';
			result.add(LockPatternView.Cell.of(index / 3, index % 3));
		}
		return result;
	}

	/**
	 * 图案转为字符串，如 0, 4, 8 三个格子为 "048"
	 */
	public static String patternToString(List<LockPatternView.Cell> pattern) {
		StringBuilder builder = new StringBuilder();
		for (LockPatternView.Cell cell : pattern) {
			builder.append(cell.getRow() * 3 + cell.getColumn());
		}
		return builder.toString();
	}

	/**
	 * 图案的 SHA-1 散列值（按顺序每个格子一个字节 row * 3 + column）
	 */
	public static byte[] patternToHash(List<LockPatternView.Cell> pattern) {
		byte[] bytes = new byte[pattern.size()];
		for (int i = 0; i < bytes.length; i++) {
			LockPatternView.Cell cell = pattern.get(i);
			// The hash input is the raw byte values 0 to 8, not the digit characters from
			// patternToString, so this hash differs from a hash of that string.
			bytes[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
		}
		try {
			return MessageDigest.getInstance("SHA-1").digest(bytes);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
