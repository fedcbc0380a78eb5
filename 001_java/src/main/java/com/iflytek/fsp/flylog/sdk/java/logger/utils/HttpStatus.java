/*
 * HTTP status codes held as strings.
 */
package com.iflytek.fsp.flylog.sdk.java.logger.utils;

public class HttpStatus {

    public static final String HTTP_200 = "200";

    public static final String HTTP_500 = "500";
}
