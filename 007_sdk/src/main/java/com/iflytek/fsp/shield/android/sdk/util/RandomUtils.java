/*
 * Produces a uniformly random 128-bit non-negative BigInteger from SecureRandom, in the range [0,
 * 2^128).
 */
package com.iflytek.fsp.shield.android.sdk.util;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * 随机类
 */
public class RandomUtils {

    /**
     * 一个128位的随机数(生成随机数[0, 2^128))
     */
    public static BigInteger generateKeyRadom() {
        return new BigInteger(128, new SecureRandom());
    }
}
