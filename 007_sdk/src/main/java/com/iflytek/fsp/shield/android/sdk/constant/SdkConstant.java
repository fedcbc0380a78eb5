/*
 * Defines the header names that signed requests carry, the default signature version, the SDK
 * agent name, the two auth type codes and the default charset name, all as compile-time constants.
 */
package com.iflytek.fsp.shield.android.sdk.constant;

/**
 * SDK系统通用的常量
 */
public class SdkConstant {

	/**
	 * 硬件设备号
	 */
	public static final String TERMINAL_NO = "terminalNo";

	/**
	 * SDK版本
	 */
	public static final String SDK_VERSION = "S-SDK-Version";

	/**
	 * 鉴权版本号
	 */
	public static final String AUTH_VERSION = "S-Auth-Version";

	/**
	 * 请求随机数
	 */
	public static final String AUTH_NONCE = "S-Auth-Nonce";

	/**
	 * 鉴权timestamp
	 */
	public static final String AUTH_TIMESTAMP = "S-Auth-Timestamp";

	/**
	 * 应用标识
	 */
	public static final String AUTH_APPID = "S-Auth-AppId";
	
	/**
	 * 分组信息
	 */
	public static final String AUTH_GROUPID = "S-Auth-GroupId";


	/**
	 * 会话密钥
	 */
	public static final String AUTH_RANDOMKEY = "S-Auth-RandomKey";

	/**
	 * 请求签名
	 */
	public static final String AUTH_SIGNATURE = "S-Auth-Signature";

	/**
	 * 消息内容摘要
	 */
	public static final String CONTENT_MD5 = "S-Content-MD5";

	
	/**
	 * 环境名称
	 */
	public static final String AUTH_STAGE = "S-Auth-Stage";


	/**
	 * 签名默认 版本号
	 */
	public static final String AUTH_VERSION_DEFAULT_VALUE = "1";

	// sdk应用名称
	public static final String SDK_AGENT = "ShieldAndroidSDK";
	
	/**
	 * BaseApp checks a request's auth type only against AUTH_TYPE_ENCRYPT. A value of 1 turns on
	 * request encryption and response decryption; 0 or any other value leaves bodies unchanged.
	 */
	public static final int AUTH_TYPE_DEFAULT = 0;
	public static final int AUTH_TYPE_ENCRYPT = 1;
	
	public static final String DEFAULT_CHARSET = "UTF-8";


}
