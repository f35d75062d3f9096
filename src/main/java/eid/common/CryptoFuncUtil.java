/*
 * Hex decoding reads two characters per byte, so "FF" gives -1 as a signed byte. A trailing odd
 * character is dropped, and a pair that is not hex throws NumberFormatException. Text conversions
 * always use UTF-8.
 */
package eid.common;

import java.nio.charset.StandardCharsets;

/**
 * 16进制字符串及UTF-8字符串与字节数据的转换
 */
public class CryptoFuncUtil {

	public static byte[] hexStringToBytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	public static byte[] getStringBytes(String str) {
		return str.getBytes(StandardCharsets.UTF_8);
	}

	public static String getBytesToString(byte[] bytes) {
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
