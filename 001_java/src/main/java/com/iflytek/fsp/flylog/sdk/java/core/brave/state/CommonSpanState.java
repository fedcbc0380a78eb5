/*
 * Empty supertype shared by the server, client and local span-state interfaces.
 */
package com.iflytek.fsp.flylog.sdk.java.core.brave.state;

public interface CommonSpanState {

}
