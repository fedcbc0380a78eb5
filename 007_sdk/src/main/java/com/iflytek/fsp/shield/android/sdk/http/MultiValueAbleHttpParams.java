/*
 * A HashMap from a parameter name to every value appended under it, kept in append order so that
 * getLast returns the newest one.
 */
package com.iflytek.fsp.shield.android.sdk.http;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MultiValueAbleHttpParams<T> extends HashMap<String, List<T>> {

	/**
	 * 追加一个参数
	 * 
	 * @param key
	 * @param value
	 */
	public void append(String key, T value) {
		// If the key was put with a null list, get returns null and values.add throws.
		if (this.containsKey(key)) {
			List<T> values = this.get(key);
			values.add(value);
		} else {
			List<T> values = new ArrayList<T>();
			values.add(value);
			this.put(key, values);
		}
	}

	/**
	 * 获取最后一个值
	 * 
	 * @param key
	 * @return
	 */
	public T getLast(String key) {
		if (this.containsKey(key)) {
			List<T> values = this.get(key);

			// An empty list returns null, just like a missing key, so getLast cannot tell those
			// cases apart from a stored null value.
			if (values.size() > 0) {
				return values.get(values.size() - 1);
			} else {
				return null;
			}

		} else {
			return null;
		}
	}
}
