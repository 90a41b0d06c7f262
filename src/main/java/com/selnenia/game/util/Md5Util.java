/*
 * Hashes text to a 32-character lowercase hex MD5 string.
 */
package com.selnenia.game.util;

import java.security.MessageDigest;

public class Md5Util {

	/** Lowercase hex MD5 of the UTF-8 text. */
	public static String md5(String str) {
		try {
			byte[] bs = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bs) {
				// Masking with 0xff stops negative bytes from sign-extending, and %02x pads values
				// below 16 to two digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
