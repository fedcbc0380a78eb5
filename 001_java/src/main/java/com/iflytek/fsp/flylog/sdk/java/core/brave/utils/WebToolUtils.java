/*
 * Looks up the local IPv4 address and hostname once and caches them in volatile static fields.
 * getLocalIP scans network interfaces for the first up, non-loopback interface with a non-loopback
 * IPv4 address and falls back to 127.0.0.1. getLocalHostname asks InetAddress and falls back to
 * "localhost". The fallback values are cached as well.
 */
package com.iflytek.fsp.flylog.sdk.java.core.brave.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * 本机地址信息, 首次获取后缓存
 */
public class WebToolUtils {

    private static volatile String localIp;
    private static volatile String localHostname;

    private WebToolUtils() {
    }

    /**
     * 本机第一个非回环的IPv4地址, 没有时为127.0.0.1
     */
    public static String getLocalIP() {
        // The check is not synchronized, so two threads may both scan; each writes a complete
        // string, and the only cost is a repeated lookup.
        if (localIp == null) {
            String ip = "127.0.0.1";
            try {
                Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
                // The outer loop ends as soon as ip differs from the loopback default, which means
                // at the first interface that yields a match.
                while (interfaces != null && interfaces.hasMoreElements() && "127.0.0.1".equals(ip)) {
                    NetworkInterface networkInterface = interfaces.nextElement();
                    // Interfaces that are down or are loopback are skipped entirely.
                    if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                        continue;
                    }
                    Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                    while (addresses.hasMoreElements()) {
                        InetAddress address = addresses.nextElement();
                        // Only non-loopback IPv4 addresses count, so IPv6 addresses are passed
                        // over. break ends the inner loop, and the changed ip then ends the outer
                        // one.
                        if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                            ip = address.getHostAddress();
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                // keep the loopback address
            }
            // The loopback fallback is cached too, so an address that appears later is not picked
            // up.
            localIp = ip;
        }
        return localIp;
    }

    /**
     * 本机主机名
     */
    public static String getLocalHostname() {
        if (localHostname == null) {
            try {
                localHostname = InetAddress.getLocalHost().getHostName();
            } catch (Exception e) {
                // The fallback is stored in the cache, so later calls do not retry the lookup.
                localHostname = "localhost";
            }
        }
        return localHostname;
    }
}
