package com.iflytek.fsp.shield.android.sdk.util;

/**
 * 将非ASCII字符转为 \\uXXXX, OkHttp的header只接受ASCII
 */
public class Native2AsciiUtils {

	public static String native2Ascii(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c > 127) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
