/*
 * Turns text into an MD5 digest written as 32 lowercase hex characters. hash encodes the text as
 * UTF-8 and digests it, then passes the 16 bytes to encode, which callers can also use on bytes of
 * their own.
 */
package com.cyvorix.app.http;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要工具：hash用于请求签名（MD5，小写十六进制），encode把手势密码的摘要转成文本保存
 */
public class GestureHasher {

	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	/**
	 * UTF-8字节的MD5，32位小写十六进制
	 */
	public static String hash(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			return encode(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 字节转小写十六进制文本，每个字节两位
	 */
	public static String encode(byte[] bytes) {
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			// Masking after the shift is needed because Java bytes are signed. For 0xAB the shift
			// gives a negative int, and its low four bits, 0xA, still pick 'a'.
			chars[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0x0f];
			chars[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0f];
		}
		return new String(chars);
	}
}
