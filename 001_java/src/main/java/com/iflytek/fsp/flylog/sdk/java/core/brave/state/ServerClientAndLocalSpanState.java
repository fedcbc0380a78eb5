/*
 * Combines server, client and local span state into one type.
 */
package com.iflytek.fsp.flylog.sdk.java.core.brave.state;

public interface ServerClientAndLocalSpanState extends ServerSpanState, ClientSpanState, LocalSpanState {
}
