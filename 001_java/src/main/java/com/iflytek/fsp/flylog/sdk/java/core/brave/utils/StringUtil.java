/*
 * Static text helpers for log output. They turn a packed int IPv4 value into dotted text and
 * serialize objects to JSON with fastjson, falling back to toString. They also replace tabs,
 * newlines, carriage returns or whitespace runs with single spaces and test for empty sequences.
 * Every converter returns null unchanged when given null.
 */
package com.iflytek.fsp.flylog.sdk.java.core.brave.utils;

import com.alibaba.fastjson.JSON;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StringUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(StringUtil.class);

    private static final int BYTE1_MASK = 0XFF000000; // 原点置于最左，网络字节序
    private static final int BYTE2_MASK = 0X00FF0000;
    private static final int BYTE3_MASK = 0X0000FF00;
    private static final int BYTE4_MASK = 0X000000FF;
    private static final Pattern SPACE_PATTER = Pattern.compile("\\s+");

    public StringUtil() {
    }

    /**
     * The first octet uses >>> so a high byte such as 0xC0 yields 192 rather than the
     * sign-extended -64. The other shifts can use >> because their masks already cleared the sign
     * bit.
     */
    public static String ip2Str(int ip) {
        String ipStr = String.valueOf((ip & BYTE1_MASK) >>> 24);
        ipStr += "." + ((ip & BYTE2_MASK) >> 16);
        ipStr += "." + ((ip & BYTE3_MASK) >> 8);
        ipStr += "." + (ip & BYTE4_MASK);
        return ipStr;
    }

    /**
     * Null yields an empty string rather than "null". If fastjson throws, a warning is logged and
     * the object's toString text is returned instead.
     */
    public static String toJson(Object object) {
        if (object == null)
            return "";
        String result;
        try {
            result = JSON.toJSONString(object);
        } catch (Exception e) {
            LOGGER.warn("convert to json failed: " + e.getMessage());
            result = String.valueOf(object);
        }
        return result;
    }

    public static String convertTab2Space(String str) {
        if (str != null) {
            return str.replace('\t', ' ');
        }
        return str;
    }

    public static String convertNewLine2Space(String str) {
        if (str != null) {
            return str.replace('\n', ' ');
        }
        return str;
    }

    public static String convertR2Space(String str) {
        if (str != null) {
            return str.replace('\r', ' ');
        }
        return str;
    }

    /**
     * \s+ also matches tabs, CR and LF, so a run such as " \t\n " collapses to one space.
     */
    public static String convertMutilSpace2Space(String str) {
        if (str != null) {
            Matcher m = SPACE_PATTER.matcher(str);
            return m.replaceAll(" ");
        }
        return str;
    }

    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }
}
