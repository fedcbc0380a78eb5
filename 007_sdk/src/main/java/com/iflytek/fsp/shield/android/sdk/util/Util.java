/*
 * Null-tolerant emptiness checks for strings, maps and byte arrays, plus a close that skips null
 * and drops any Exception from close.
 */
package com.iflytek.fsp.shield.android.sdk.util;

import java.io.Closeable;
import java.util.Map;

public class Util {

	public static boolean isNotEmptyString(String s) {
		return s != null && s.length() > 0;
	}

	public static boolean isEmptyMap(Map<?, ?> map) {
		return map == null || map.isEmpty();
	}

	public static boolean isNotEmptyMap(Map<?, ?> map) {
		return !isEmptyMap(map);
	}

	public static boolean isNotEmptyArray(byte[] array) {
		return array != null && array.length > 0;
	}

	/**
	 * Errors that are not Exceptions still propagate.
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception e) {
				// nothing left to do
			}
		}
	}
}
