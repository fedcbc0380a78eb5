/*
 * Signs requests with HMAC-SHA256 under the app secret, over fields joined by newlines, and
 * computes Base64 MD5 digests. Digest and HMAC failures surface as SdkClientException.
 */
package com.iflytek.fsp.shield.android.sdk.util;

import android.util.Base64;

import com.iflytek.fsp.shield.android.sdk.exception.SdkClientException;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求签名: 以应用秘钥为key的HmacSHA256, 签名内容为各值以换行连接(缺少的值为空串), Base64输出
 */
public class SignUtil {

	private static final Charset UTF_8 = Charset.forName("UTF-8");
	private static final String HMAC_SHA256 = "HmacSHA256";

	public static String md5ThenBase64(byte[] bytes) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(bytes);
			return Base64.encodeToString(md5, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new SdkClientException(e);
		}
	}

	public static String sign(String appSecret, String pathWithQuery, String randomKey, String nonce,
							  String timestamp, String appKey, String contentMd5) {
		// Field order is part of the signature: path with query, random key, nonce, timestamp, app
		// key, content MD5.
		return hmac(appSecret, pathWithQuery, randomKey, nonce, timestamp, appKey, contentMd5);
	}

	/**
	 * signWs signs only the path with query, the nonce, the timestamp and the app key.
	 */
	public static String signWs(String appSecret, String pathWithQuery, String nonce, String timestamp, String appKey) {
		return hmac(appSecret, pathWithQuery, nonce, timestamp, appKey);
	}

	private static String hmac(String appSecret, String... values) {
		StringBuilder text = new StringBuilder();
		// A newline goes before every value but the first, and null adds nothing, so the values
		// /a, null, n join as /a\n\nn.
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				text.append('\n');
			}
			if (values[i] != null) {
				text.append(values[i]);
			}
		}
		try {
			Mac mac = Mac.getInstance(HMAC_SHA256);
			// A null appSecret throws NullPointerException here, inside the try, so it too becomes
			// SdkClientException.
			mac.init(new SecretKeySpec(appSecret.getBytes(UTF_8), HMAC_SHA256));
			return Base64.encodeToString(mac.doFinal(text.toString().getBytes(UTF_8)), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new SdkClientException("签名失败", e);
		}
	}
}
