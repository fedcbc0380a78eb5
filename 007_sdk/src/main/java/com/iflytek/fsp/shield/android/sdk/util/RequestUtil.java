/*
 * Turns the SDK's ApiRequest into signed, optionally encrypted OkHttp requests, and builds signed
 * JSON frames for websocket calls. buildSdkRequest fills in path parameters, adds the auth headers
 * and body MD5, and then signs. cryptRequest swaps the form, body or multipart content for an
 * AES-encrypted body and adds an RSA-wrapped random key header. parseToOkRequest then picks the
 * content type, body, URL and ASCII-escaped headers. The ApiRequest is mutated in place, so the
 * order of these calls decides what is hashed, signed and sent. buildParamString is shared by the
 * URL, form and signature code, so the signed query always matches the sent one.
 */
package com.iflytek.fsp.shield.android.sdk.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.fsp.shield.android.sdk.exception.SdkClientException;
import com.iflytek.fsp.shield.android.sdk.http.ApiRequest;
import com.iflytek.fsp.shield.android.sdk.http.MultiValueAbleHttpParams;
import com.iflytek.fsp.shield.android.sdk.http.MultipartFile;
import com.iflytek.fsp.shield.android.sdk.websocket.ApiWsRequestInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.internal.http.HttpMethod;

import okio.Buffer;
import okio.ByteString;

/**
 * 请求转化工具类
 */
public class RequestUtil {

    private static final String TAG = RequestUtil.class.getName();

    /**
     * Content-Disposition templates for multipart parts: the first is for file parts with a
     * filename, the second for raw byte parts that carry only a field name.
     */
    private static final String MULTIPART_CONTENT_HEADER_VALUE = "form-data; name=\"%s\";filename=\"%s\"";
    private static final String MULTIPART_CONTENT_HEADER_STRING_VALUE = "form-data; name=\"%s\"";
    private static final String MULTIPART_CONTENT_HEADER_KEY = "Content-Disposition";

    /**
     * Path placeholders are resolved first because signRequest signs request.getPath(), which must
     * equal the path placed in the URL. The MD5 and the signature are computed from the request as
     * it stands, so any later change to the body or query would break them.
     */
    public static ApiRequest buildSdkRequest(ApiRequest request, String appId, String appSecret, String stage){
        String path = combinePathParam(request.getPath(), request.getPathParams());
        request.setPath(path);

        request.getHeaders().append("S-Auth-Nonce", UUID.randomUUID().toString());
        request.getHeaders().append("S-Auth-Version", "1");
        // The timestamp is in epoch milliseconds, and signRequest reads it back from this header.
        request.getHeaders().append("S-Auth-Timestamp", System.currentTimeMillis() + "");
        request.getHeaders().append("S-Auth-GroupId", request.getGroupId());
        request.getHeaders().append("User-Agent", "ShieldAndroidSDK");
        request.getHeaders().append("S-SDK-Version", getSdkVersion());

        // 计算MD5
        if(Util.isEmptyMap(request.getFormParams()) && Util.isNotEmptyArray(request.getBody())){
            String base64Md5 = SignUtil.md5ThenBase64(request.getBody());
            request.getHeaders().append("S-Content-MD5", base64Md5);
        }

        // 添加 App Key 以及环境信息
        request.getHeaders().append("S-Auth-Stage", stage);
        // These two headers are appended before signing, but signRequest takes appId directly as
        // an argument rather than reading it from this header.
        request.getHeaders().append("S-Auth-AppId", appId);

        // 对请求签名
        signRequest(request, appId, appSecret);

        // Returns the same request instance that was passed in, now mutated, and not a copy.
        return request;
    }

    /**
     * 加密请求
     *
     * @param request
     *        待发送的请求对象
     * @param publicKey
     *        公钥字符串
     * @return 加密后的请求
     */
    public static ApiRequest cryptRequest(ApiRequest request, String publicKey){
        // One fresh random key per call is used both as the AES key and, RSA-encrypted with the
        // given public key, as a header. At most one of form, body or multipart is encrypted,
        // checked in that order. When all three are empty, the request is returned with only the
        // key header added.
        try{
            // 1. 生成随机数
            String randomKey = RandomUtils.generateKeyRadom() + "";
            // 2. 使用RSA加密随机数
            String encodedRandomKey = CryptoUtils.rsaEncode(publicKey, randomKey);
            // signRequest reads this header when it exists, so the random key is part of the
            // signature only if this method runs before buildSdkRequest.
            request.getHeaders().append("S-Auth-RandomKey", encodedRandomKey);

            // 1)Form
            if(Util.isNotEmptyMap(request.getFormParams())){
                // Form params are serialized exactly as parseToOkRequest would send them, for
                // example "a=1&b=x+y", and then encrypted.
                String formParamStr = buildParamString(request.getFormParams());
                byte[] formParamBytes = formParamStr.getBytes("UTF-8");

                String base64EncodedData = CryptoUtils.aesEncode(randomKey, formParamBytes);

                // Clearing the form params makes both getContentType and parseToOkRequest fall
                // through to the body branch, which now holds the base64 ciphertext.
                request.setFormParams(null);
                request.setBody(base64EncodedData.getBytes("UTF-8"));
            }
            // 2)Body
            else if(Util.isNotEmptyArray(request.getBody())){
                String base64EncodedData = CryptoUtils.aesEncode(randomKey, request.getBody());

                request.setBody(base64EncodedData.getBytes("UTF-8"));
            }
            // 3)MultiPart
            else if(Util.isNotEmptyMap(request.getMultiFormParams())){
                // The multipart body is serialized into a buffer to obtain the exact wire bytes,
                // including the boundary, before encryption.
                MultipartBody multipartBody = createMultipartBodyBuilder(request).build();

                Buffer buffer = new Buffer();
                multipartBody.writeTo(buffer);
                byte[] formParamBytes = buffer.readByteArray();
                String base64EncodedData = CryptoUtils.aesEncode(randomKey, formParamBytes);

                // The original multipart content type, with its boundary, is kept as an explicit
                // header. getContentType prefers this header over application/octet-stream, so the
                // receiver can re-parse the plaintext after decrypting it.
                request.getHeaders().append("Content-Type", multipartBody.contentType().toString());
                request.setMultiFormParams(null);
                request.setBody(base64EncodedData.getBytes("UTF-8"));
            }
            return request;
        }
        catch (Exception e){
            // Any failure in RSA, AES, encoding or serialization surfaces as a single
            // SdkClientException that wraps the cause.
            throw new SdkClientException("加密失败", e);
        }
    }

    /**
     * Replaces every "[key]" placeholder with the last value for that key. For example,
     * "/users/[id]/files/[id]" with id=42 gives "/users/42/files/42". When there are no path
     * params, the path is returned unchanged.
     */
    public static String combinePathParam(String path, MultiValueAbleHttpParams<String> pathParams) {
        if(pathParams == null){
            return path;
        }

        for(String key : pathParams.keySet()){
            path = path.replace("[" + key + "]", pathParams.getLast(key));
        }

        return path;
    }

    private static String buildUrl(ApiRequest request){
        StringBuilder url = new StringBuilder();
        url.append(getUrlPrefix(request.getScheme()));
        url.append(request.getHost());
        url.append(":");
        url.append(request.getPort());
        url.append(request.getPath());

        String queryString = buildParamString(request.getQuerys());
        if(Util.isNotEmptyString(queryString)){
            url.append("?");
            url.append(queryString);
        }

        return url.toString();
    }

    private static String getUrlPrefix(String schema){
        // Only the exact string "HTTPS" selects https. Any other value, including lowercase
        // "https" or null, gives http.
        if("HTTPS".equals(schema)){
            return "https://";
        }
        return "http://";
    }

    /**
     * Keys are appended as they are and only values are URL-encoded as UTF-8. Repeated values
     * repeat the key, so {a:[1,2], b:["x y"]} gives "a=1&a=2&b=x+y". Order follows keySet
     * iteration, and a null or empty map gives "".
     */
    private static String buildParamString(MultiValueAbleHttpParams<String> querys){
        StringBuilder queryBuilder = new StringBuilder();

        if(null != querys && querys.size() > 0){
            boolean isFirst = true;
            try{
                for(String param : querys.keySet()){
                    for(String value : querys.get(param)){
                        if(isFirst){
                            isFirst = false;
                        }
                        else{
                            queryBuilder.append("&");
                        }

                        queryBuilder.append(param)
                                .append("=")
                                .append(URLEncoder.encode(value, "UTF-8"));
                    }
                }
            }
            catch(UnsupportedEncodingException ex){
                // UTF-8 is a charset every Java platform must support.
                throw new SdkClientException(ex);
            }
        }

        return queryBuilder.toString();
    }

    /**
     * The signed path includes the same query string that buildUrl appends, so both sides hash
     * identical text. The nonce, timestamp and MD5 are read back from the headers set in
     * buildSdkRequest.
     */
    private static void signRequest(ApiRequest request, String appKey, String appSecret) {
        String path = request.getPath();
        String queryString = buildParamString(request.getQuerys());
        if(Util.isNotEmptyString(queryString)){
            path = path + "?" + queryString;
        }

        // 获取RandomKey
        String randomKey = request.getHeaders().getLast("S-Auth-RandomKey");

        // 获取随机数
        String nonce = request.getHeaders().getLast("S-Auth-Nonce");

        // 获取时间戳
        String timestamp = request.getHeaders().getLast("S-Auth-Timestamp");

        // 获取 Content-MD5
        String contentMd5 = request.getHeaders().getLast("S-Content-MD5");

        // 获取签名
        String sign = SignUtil.sign(appSecret, path, randomKey, nonce, timestamp, appKey, contentMd5);

        // 签名添加到HTTP头
        request.getHeaders().append("S-Auth-Signature", sign);
    }

    /**
     * Precedence: an explicit Content-Type header, then a non-null body (even an empty array),
     * then non-empty form params, then non-empty multipart, and finally JSON.
     */
    private static String getContentType(ApiRequest request){
        String userDefinedContentType = request.getHeaders().getLast("Content-Type");
        if(userDefinedContentType != null){
            return userDefinedContentType;
        }

        // 有 body 时按二进制流处理
        if((request.getBody() != null)){
            return "application/octet-stream; charset=UTF-8";
        }
        else if(request.getFormParams() != null && request.getFormParams().size() > 0){
            return "application/x-www-form-urlencoded; charset=UTF-8";
        }
        else if(request.getMultiFormParams() != null && request.getMultiFormParams().size() > 0){
            return "multipart/form-data";
        }

        // 默认都用json
        return "application/json; charset=UTF-8";
    }

    /**
     * Methods that require a body in OkHttp get an empty body first, so they build even with no
     * content. Methods that permit a body then use form params, raw body or multipart, in that
     * order.
     */
    public static Request parseToOkRequest(ApiRequest request, Object tag){
        RequestBody body = null;
        String contentType = getContentType(request);

        String method = request.getMethod().getName();
        if(HttpMethod.requiresRequestBody(method)){
            // RequestBody必须有，空body也要有
            body = RequestBody.create(MediaType.parse(contentType), "");
        }

        if(HttpMethod.permitsRequestBody(method)){
            if(Util.isNotEmptyMap(request.getFormParams())){
                String builtHttpParamString = buildParamString(request.getFormParams());
                body = RequestBody.create(MediaType.parse(contentType), builtHttpParamString);
            }
            else if(Util.isNotEmptyArray(request.getBody())){
                body = RequestBody.create(MediaType.parse(contentType), request.getBody());
            }
            else if(Util.isNotEmptyMap(request.getMultiFormParams())){
                MultipartBody.Builder bodyBuilder = createMultipartBodyBuilder(request);
                // The multipart branch uses the builder's own media type, which carries the
                // generated boundary, instead of the contentType computed above.
                body = bodyBuilder.build();
            }
        }

        Headers.Builder headerBuilder = new Headers.Builder();
        for(Map.Entry<String, List<String>> entry : request.getHeaders().entrySet()){
            for(String header : entry.getValue()){
                // OkHttp's Headers.Builder rejects non-ASCII characters in values, so each value
                // is passed through native2Ascii before it is added.
                if (entry.getValue() != null) {
                    // 编码Header
                    String encodedHeader = encodeHeader(header);
                    headerBuilder.add(entry.getKey(), encodedHeader);
                }
            }
        }

        // The tag can later be read from the OkHttp Request, for example to match or cancel calls.
        return new Request.Builder()
                .method(request.getMethod().getName(), body)
                .url(buildUrl(request))
                .headers(headerBuilder.build())
                .tag(tag)
                .build();
    }

    /**
     * Each key may hold several items. byte[] items become parts named by the key with an
     * octet-stream type, and MultipartFile items add a filename and use their own content type.
     * Any other type aborts the whole request. Callers in this class only invoke this method after
     * checking that the multipart map is non-empty.
     */
    private static MultipartBody.Builder createMultipartBodyBuilder(ApiRequest request) {
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        MultiValueAbleHttpParams<Object> multiFormParams = request.getMultiFormParams();

        for (String key : multiFormParams.keySet()) {
            for (Object item : multiFormParams.get(key)) {
                if (item instanceof byte[]) {
                    bodyBuilder.addPart(
                            Headers.of(MULTIPART_CONTENT_HEADER_KEY, String.format(MULTIPART_CONTENT_HEADER_STRING_VALUE, key)),
                            RequestBody.create(MediaType.parse("application/octet-stream; charset=UTF-8"), (byte[]) item));
                } else if (item instanceof MultipartFile) {
                    bodyBuilder.addPart(
                            Headers.of(MULTIPART_CONTENT_HEADER_KEY, String.format(
                                    MULTIPART_CONTENT_HEADER_VALUE, key,
                                    ((MultipartFile) item).getFileName())),
                            RequestBody.create(MediaType.parse(((MultipartFile) item).getContentType()),
                                    ((MultipartFile) item).getFile()));
                } else {
                    throw new SdkClientException("Assemble request body error.");
                }
            }
        }
        return bodyBuilder;
    }

    private static String getSdkVersion(){
        // This value is sent as the S-SDK-Version header on every HTTP request.
        return "1.0.8";
    }

    private static String encodeHeader(String s){
        return Native2AsciiUtils.native2Ascii(s);
    }

    public static String buildWsUrl(ApiWsRequestInfo requestInfo) {
        StringBuilder url = new StringBuilder();
        url.append("ws://");
        url.append(requestInfo.getHost());
        url.append(":");
        url.append(requestInfo.getPort());
        url.append(requestInfo.getPath());

        String queryString = buildParamString(requestInfo.getQuerys());
        if(Util.isNotEmptyString(queryString)){
            url.append("?");
            url.append(queryString);
        }
        return url.toString();
    }

    /**
     * 获取 path?query 字段
     */
    public static String buildWsPathWithQuery(ApiWsRequestInfo requestInfo) {
        // This string is both the "path" field of the websocket frame and the text that
        // buildWsRequestData signs, so the two stay identical.
        StringBuilder sb = new StringBuilder();
        sb.append(requestInfo.getPath());

        String queryString = buildParamString(requestInfo.getQuerys());
        if(Util.isNotEmptyString(queryString)){
            sb.append("?");
            sb.append(queryString);
        }
        return sb.toString();
    }

    /**
     * 构建 websocket 发送的数据字节数组
     * @param data : 要存入 body 中的真正的请求数据
     */
    public static ByteString buildWsRequestDataToByte(ByteString data, ApiWsRequestInfo requestInfo, String appSecret, String appKey, String stage) {
        // The raw frame bytes become the JSON envelope's body, and the JSON text is then encoded
        // as UTF-8 for sending.
        String buildRequestDataStr = buildWsRequestData(data.toByteArray(), requestInfo, appSecret, appKey, stage);
        return ByteString.encodeUtf8(buildRequestDataStr);
    }

    /**
     * 构建 websocket 发送的数据字符串
     * @param data : 要存入 body 中的真正的请求数据
     */
    public static String buildWsRequestData(byte[] data, ApiWsRequestInfo requestInfo, String appSecret, String appKey, String stage) {
        // Builds one JSON frame per message, with path, body, pathParams, querys and headers. Each
        // call gets a fresh nonce and timestamp.
        JSONObject json = new JSONObject();

        json.put("terminalNo", "xxx");
        String wsPathWithQuery = buildWsPathWithQuery(requestInfo);
        json.put("path", wsPathWithQuery);

        json.put("body", JSON.toJSON(data));

        MultiValueAbleHttpParams<String> pathParams = requestInfo.getPathParams();
        MultiValueAbleHttpParams<String> querys = requestInfo.getQuerys();
        JSONObject pathParamObj = new JSONObject();
        JSONObject queryObj = new JSONObject();
        // Only the last value of each key goes into these objects, so {a:[1,2]} becomes {"a":"2"},
        // while the signed path keeps both values.
        if (pathParams != null && pathParams.size() > 0) {
            for (String key: pathParams.keySet()) {
                String pathParam = pathParams.getLast(key);
                pathParamObj.put(key, pathParam);
            }
        }
        if (querys != null && querys.size() > 0) {
            for (String key: querys.keySet()) {
                String query = querys.getLast(key);
                queryObj.put(key, query);
            }
        }
        json.put("pathParams", pathParamObj);
        json.put("querys", queryObj);

        String nonce = UUID.randomUUID().toString();
        String timeStr = Long.toString(System.currentTimeMillis());
        // The websocket signature covers the path with query, nonce, timestamp and appKey, but not
        // the body.
        String signature = SignUtil.signWs(appSecret, wsPathWithQuery, nonce, timeStr, appKey);
        JSONObject headerObj = new JSONObject();
        headerObj.put("S-Auth-Nonce", nonce);
        // The version is put as the integer 1 here, whereas the HTTP path sends the string "1".
        headerObj.put("S-Auth-Version", 1);
        headerObj.put("S-Auth-Timestamp", timeStr);
        headerObj.put("S-Auth-Stage", stage);
        headerObj.put("S-Auth-AppId", appKey);
        headerObj.put("S-Auth-Signature", signature);
        json.put("headers", headerObj);
        return json.toJSONString();
    }
}
