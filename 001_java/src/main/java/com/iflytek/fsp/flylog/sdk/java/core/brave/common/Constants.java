/*
 * String tags for the client and server send and receive events, integration names such as axis,
 * zuul and feign, the form-urlencoded content type and the UTF-8 charset name, shared as
 * compile-time constants.
 */
package com.iflytek.fsp.flylog.sdk.java.core.brave.common;

/**
 * All constants
 * */
public final class Constants {

    public static final String CLIENT_SEND = "cs";

    public static final String CLIENT_RECV = "cr";

    public static final String SERVER_SEND = "ss";

    public static final String SERVER_RECV = "sr";

    public static final String AXIS = "axis";

    public static final String APACHE_HTTP = "apache-http";

    public static final String JERSEY_HTTP = "jersey-http";

    public static final String REST_HTTP = "rest-http";

    public static final String ZUUL = "zuul";

    public static final String FEIGN = "feign";

    public static final String FORM = "application/x-www-form-urlencoded";

    public static final String UTF8 = "UTF-8";
}
