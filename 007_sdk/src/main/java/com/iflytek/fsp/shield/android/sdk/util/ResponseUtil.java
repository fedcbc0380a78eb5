/*
 * Copies an OkHttp Response into the SDK's ApiResponse: status code, reason phrase, Content-Type,
 * body bytes and headers. One overload reads the body itself. The other accepts bytes already read
 * elsewhere, since the body stream can be consumed only once, and also records the body's charset.
 */
package com.iflytek.fsp.shield.android.sdk.util;

import com.iflytek.fsp.shield.android.sdk.http.ApiResponse;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.Response;

public class ResponseUtil {

    public static ApiResponse parseToApiResponse(Response okResponse) throws IOException {
        ApiResponse apiResponse = new ApiResponse();

        apiResponse.setStatusCode(okResponse.code());
        apiResponse.setContentType(okResponse.header("Content-Type"));
        // Reading bytes() consumes the response body, so the body cannot be read again afterwards.
        apiResponse.setBody(okResponse.body().bytes());
        apiResponse.setStatusReasonPhrase(okResponse.message());
        apiResponse.setHeaders(new HashMap<>());
        for(String headerKey : okResponse.headers().names()){
            // OkHttp's Headers.get returns the last value for a name, so repeated headers collapse
            // to one entry.
            apiResponse.getHeaders().put(headerKey, okResponse.headers().get(headerKey));
        }

        return apiResponse;
    }

    /**
     * 解密后的请求单独处理匹配
     * 由于调用 okResponse.body().bytes() 方法后，流就会被读取完毕，关闭
     * 而后续会需要对数据进行解密，为了避免读取到已关闭的流，保存其中的数据副本
     */
    public static ApiResponse parseToApiResponse(Response okResponse, byte[] bodyBytes) throws IOException {
        ApiResponse apiResponse = new ApiResponse();

        apiResponse.setStatusCode(okResponse.code());
        apiResponse.setContentType(okResponse.header("Content-Type"));
        MediaType mediaType = okResponse.body().contentType();
        // The charset is null when the body has no content type or the content type has no charset
        // parameter.
        apiResponse.setCharset(mediaType != null ? mediaType.charset() : null);
        apiResponse.setBody(bodyBytes);
        apiResponse.setStatusReasonPhrase(okResponse.message());
        apiResponse.setHeaders(new HashMap<>());
        for(String headerKey : okResponse.headers().names()){
            apiResponse.getHeaders().put(headerKey, okResponse.headers().get(headerKey));
        }

        return apiResponse;
    }

}
