/*
 * Checks byte arrays for null or empty, and does Android Base64 encoding and decoding with
 * NO_WRAP, so encoded text has no line breaks.
 */
package eid.common;

import android.util.Base64;

/**
 * 字节数据与Base64字符串的转换
 */
public class Converter {

	public static boolean isEmpty(byte[] data) {
		return data == null || data.length == 0;
	}

	public static String encodeBase64ToString(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decodeBase64(String data) {
		return Base64.decode(data, Base64.NO_WRAP);
	}
}
