/*
 * Wraps a servlet response and remembers the last status set through `setStatus`, `sendError` or
 * `sendRedirect`, so `getStatus` can report it. The status defaults to 200 when the application
 * sets none.
 */
package com.iflytek.fsp.flylog.sdk.java.plugin.servlet;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Keeps the status the application sets, which the Servlet 2.5 response cannot give back.
 */
public class StatusExposingServletResponse extends HttpServletResponseWrapper {

    /**
     * Starts at `SC_OK`, so a response the application never touches reports 200.
     */
    private int status = SC_OK;

    public StatusExposingServletResponse(HttpServletResponse response) {
        super(response);
    }

    @Override
    public void setStatus(int sc) {
        status = sc;
        super.setStatus(sc);
    }

    @Override
    public void setStatus(int sc, String sm) {
        status = sc;
        super.setStatus(sc, sm);
    }

    @Override
    public void sendError(int sc) throws IOException {
        status = sc;
        super.sendError(sc);
    }

    @Override
    public void sendError(int sc, String msg) throws IOException {
        status = sc;
        super.sendError(sc, msg);
    }

    @Override
    public void sendRedirect(String location) throws IOException {
        // A redirect is recorded as 302 (`SC_MOVED_TEMPORARILY`) before the call is passed on.
        status = SC_MOVED_TEMPORARILY;
        super.sendRedirect(location);
    }

    public int getStatus() {
        return status;
    }
}
