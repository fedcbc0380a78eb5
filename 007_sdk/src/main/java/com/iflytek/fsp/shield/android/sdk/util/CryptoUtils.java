/*
 * Static encryption helpers: RSA with PKCS#1 padding under a public key decoded from Base64 X.509
 * bytes, and AES in ECB mode keyed by the MD5 of a text key. Text is read as UTF-8, and every
 * cipher output is Base64 without line breaks.
 */
package com.iflytek.fsp.shield.android.sdk.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密请求用到的算法: 随机秘钥以网关的RSA公钥加密; 消息体以随机秘钥的MD5为key做AES加密, Base64文本传输
 */
public class CryptoUtils {

	private static final Charset UTF_8 = Charset.forName("UTF-8");
	private static final String RSA = "RSA/ECB/PKCS1Padding";
	private static final String AES = "AES/ECB/PKCS5Padding";

	/**
	 * 以Base64的X.509公钥做RSA加密, Base64输出
	 */
	public static String rsaEncode(String publicKey, String text) throws Exception {
		// A new Cipher is obtained on every call, so calls share no cipher state.
		Cipher cipher = Cipher.getInstance(RSA);
		cipher.init(Cipher.ENCRYPT_MODE, publicKey(publicKey));
		return Base64.encodeToString(cipher.doFinal(text.getBytes(UTF_8)), Base64.NO_WRAP);
	}

	/**
	 * 以公钥解开网关用私钥加密的Base64文本
	 */
	public static String rsaPubDecode(String publicKey, String base64) throws Exception {
		Cipher cipher = Cipher.getInstance(RSA);
		cipher.init(Cipher.DECRYPT_MODE, publicKey(publicKey));
		return new String(cipher.doFinal(Base64.decode(base64, Base64.NO_WRAP)), UTF_8);
	}

	public static String aesEncode(String key, byte[] bytes) throws Exception {
		Cipher cipher = Cipher.getInstance(AES);
		cipher.init(Cipher.ENCRYPT_MODE, aesKey(key));
		// Returns Base64 text, while aesDecode takes Base64 bytes and returns raw bytes.
		return Base64.encodeToString(cipher.doFinal(bytes), Base64.NO_WRAP);
	}

	/**
	 * aesEncode的逆运算, bytes为Base64文本
	 */
	public static byte[] aesDecode(String key, byte[] bytes) throws Exception {
		Cipher cipher = Cipher.getInstance(AES);
		cipher.init(Cipher.DECRYPT_MODE, aesKey(key));
		return cipher.doFinal(Base64.decode(bytes, Base64.NO_WRAP));
	}

	private static PublicKey publicKey(String publicKey) throws Exception {
		byte[] encoded = Base64.decode(publicKey, Base64.NO_WRAP);
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
	}

	private static SecretKeySpec aesKey(String key) throws Exception {
		// MD5 always gives 16 bytes, so key text of any length, 3 characters or 300, yields a
		// 128-bit AES key.
		return new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes(UTF_8)), "AES");
	}
}
