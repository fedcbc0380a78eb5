/*
 * Lists where a request parameter goes: header, query, path, form or multipart body.
 */
package com.iflytek.fsp.shield.android.sdk.enums;

/**
 * 参数位置
 */
public enum ParamPosition {
	HEADER, QUERY, PATH, FORM,

	/**
	 * 这是multipart类型的body
	 */
	MULTIFORM
}
