package com.iflytek.fsp.shield.android.sdk.util;

import java.security.SecureRandom;

/**
 * 随机类
 */
public class RandomUtils {

    /**
     * 一个随机六位数(生成随机数[100000, 1000000))
     */
    public static int generateKeyRadom() {
        double randomValue = new SecureRandom().nextDouble();
        return (int) ((randomValue * 9 + 1) * 100000);
    }
}
