/*
 * Buffers the entire request body into a byte array once, at construction, so that it can be read
 * any number of times. Each call to getInputStream returns a fresh stream over the same bytes.
 * getReader decodes those bytes with the charset parsed from the Content-Type header, and getBody
 * returns them as a String. Building the wrapper consumes the wrapped request's own stream, so it
 * must be created before anything else reads the body.
 */
package com.iflytek.fsp.flylog.sdk.java.plugin.servlet;

import com.iflytek.fsp.flylog.sdk.java.core.brave.utils.StringUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BodyReaderHttpServletRequestWrapper extends HttpServletRequestWrapper {

    private final byte[] body;

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    private String charset;

    private static final String charSetStr = "charset=";

    private static final String colon = ";";

    public BodyReaderHttpServletRequestWrapper(HttpServletRequest request) throws IOException {
        super(request);
        // The charset is resolved once, from the header, and is reused by both getReader and
        // getBody.
        charset = getCharset(request.getContentType());
        try {
            // The whole body is read to its end here and held in memory for the life of the
            // request.
            body = toByteArray(request.getInputStream());
        } catch (IOException e) {
            throw e;
        }
    }

    @Override
    public ServletInputStream getInputStream() throws IOException {
        final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(body);
        // The stream starts at offset 0 on each call, so repeated reads see the full body rather
        // than an exhausted stream.
        ServletInputStream servletInputStream = new ServletInputStream() {
            public int read() throws IOException {
                return byteArrayInputStream.read();
            }
        };
        return servletInputStream;
    }

    @Override
    public BufferedReader getReader() throws IOException {
        // The charset name comes straight from the header, so a name the JVM does not know makes
        // the InputStreamReader constructor throw UnsupportedEncodingException.
        return new BufferedReader(new InputStreamReader(this.getInputStream(), charset));
    }

    public String getBody(HttpServletRequest req) {
        String reqString = "";
        try {
            // If the header names an unknown charset, decoding falls back to UTF-8. An empty
            // string is returned only if UTF-8 also fails.
            reqString = new String(body, charset);
        } catch (UnsupportedEncodingException e) {
            logger.error("不支持的编码类型:" + charset, e);
            // 如果此处异常，则char为utf-8
            try {
                reqString = new String(body, "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                logger.error("不支持utf-8的编码类型", e);
                return "";
            }
        }
        return reqString;
    }

    /**
     * 从content-type中获取编码类型
     */
    private String getCharset(String contentType) {
        // Only the segment after the first semicolon is examined. For "application/json;
        // charset=GBK", arr[1] is " charset=GBK", and splitting it on "charset=" yields "GBK". The
        // result is not trimmed, and any other case returns the UTF-8 default.
        if (!StringUtil.isEmpty(contentType) && contentType.contains(colon)) {
            String[] arr = contentType.split(colon);
            if (arr.length > 1 && arr[1].contains(charSetStr)) {
                String[] charsetArray = arr[1].split(charSetStr);
                if (charsetArray.length > 1) {
                    return charsetArray[1];
                }
            }
        }
        return "UTF-8";
    }

    /**
     * IO inputStream 转字节数组
     */
    public static byte[] toByteArray(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n = 0;
        // The input is read in 1024-byte chunks until read returns -1. The stream is not closed
        // here.
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
        }
        return output.toByteArray();
    }

}
