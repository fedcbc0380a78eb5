package com.iflytek.fsp.shield.gateway;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import okio.ByteString;

import org.apache.commons.fileupload.MultipartStream;

/**
 * Stand-in for the API gateway that the Android SDK calls, which can't be had here. It does the
 * gateway's part for real on 127.0.0.1: checks S-Auth-AppId, S-Auth-Stage and S-Auth-Signature
 * (HmacSHA256 keyed with the app secret over the signed values joined by newlines) and
 * S-Content-MD5, answering 401 when one is wrong; decrypts an encrypted request (S-Auth-RandomKey,
 * RSA with the private key in gateway-keys.properties, then the AES body); and answers 200 with a
 * JSON echo of what it received: method, path, query, headers, and the form fields, the multipart
 * parts or the body. An encrypted call's echo is encrypted with the same key, which goes back in
 * S-Auth-RandomKey, encrypted with the private key. It also takes WebSocket upgrades: each frame's
 * S-Auth-AppId, S-Auth-Stage and S-Auth-Signature are checked, and the frame's body, the message the
 * app sent, goes back in a frame of the same kind; a wrong frame gets a close with 4001.
 */
public class GatewayStub extends Dispatcher {

    private static final Properties KEYS = new Properties();

    static {
        try (InputStream in = GatewayStub.class.getResourceAsStream("/gateway-keys.properties")) {
            KEYS.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private final MockWebServer server = new MockWebServer();
    private final String appId;
    private final String appSecret;
    private final String stage;

    public GatewayStub(String appId, String appSecret, String stage) {
        this.appId = appId;
        this.appSecret = appSecret;
        this.stage = stage;
        server.setDispatcher(this);
    }

    /** The Base64 X.509 public key that apps set on BaseApp. */
    public static String publicKey() {
        return KEYS.getProperty("public");
    }

    /** Starts on 127.0.0.1; port 0 takes a free one. */
    public void start(int port) throws IOException {
        server.start(InetAddress.getByName("127.0.0.1"), port);
    }

    public int getPort() {
        return server.getPort();
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        if ("websocket".equalsIgnoreCase(request.getHeader("Upgrade"))) {
            return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    echo(webSocket, text, false);
                }

                @Override
                public void onMessage(WebSocket webSocket, ByteString bytes) {
                    echo(webSocket, bytes.utf8(), true);
                }
            });
        }
        try {
            byte[] body = request.getBody().readByteArray();
            String path = request.getPath();
            String contentMd5 = request.getHeader("S-Content-MD5");
            String randomKey = request.getHeader("S-Auth-RandomKey");
            String expected = sign(path, randomKey, request.getHeader("S-Auth-Nonce"),
                    request.getHeader("S-Auth-Timestamp"), request.getHeader("S-Auth-AppId"), contentMd5);
            if (!appId.equals(request.getHeader("S-Auth-AppId")) || !stage.equals(request.getHeader("S-Auth-Stage"))
                    || !expected.equals(request.getHeader("S-Auth-Signature"))) {
                return refuse("invalid signature");
            }
            if (contentMd5 != null && !contentMd5.equals(base64(MessageDigest.getInstance("MD5").digest(body)))) {
                return refuse("invalid content md5");
            }
            String key = randomKey == null ? null : new String(rsa(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(randomKey)), StandardCharsets.UTF_8);
            if (key != null) {
                body = aes(Cipher.DECRYPT_MODE, key, Base64.getDecoder().decode(body));
            }
            byte[] echo = echo(request, body).toJSONString().getBytes(StandardCharsets.UTF_8);
            MockResponse response = new MockResponse().setHeader("Content-Type", "application/json; charset=UTF-8");
            if (key != null) {
                echo = base64(aes(Cipher.ENCRYPT_MODE, key, echo)).getBytes(StandardCharsets.UTF_8);
                response.setHeader("S-Auth-RandomKey", base64(rsa(Cipher.ENCRYPT_MODE, key.getBytes(StandardCharsets.UTF_8))));
            }
            return response.setBody(new okio.Buffer().write(echo));
        } catch (Exception e) {
            return new MockResponse().setResponseCode(400).setBody(String.valueOf(e));
        }
    }

    /** A frame: {path, body, pathParams, querys, headers: {S-Auth-…}}. */
    private void echo(WebSocket webSocket, String text, boolean binary) {
        try {
            JSONObject frame = JSONObject.parseObject(text);
            JSONObject headers = frame.getJSONObject("headers");
            String expected = sign(frame.getString("path"), headers.getString("S-Auth-Nonce"),
                    headers.getString("S-Auth-Timestamp"), headers.getString("S-Auth-AppId"));
            if (!appId.equals(headers.getString("S-Auth-AppId")) || !stage.equals(headers.getString("S-Auth-Stage"))
                    || !expected.equals(headers.getString("S-Auth-Signature"))) {
                webSocket.close(4001, "invalid signature");
                return;
            }
            byte[] body = frame.getObject("body", byte[].class);
            if (binary) {
                webSocket.send(ByteString.of(body));
            } else {
                webSocket.send(new String(body, StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            webSocket.close(4000, "bad frame");
        }
    }

    private static MockResponse refuse(String message) {
        return new MockResponse().setResponseCode(401).setHeader("Content-Type", "application/json; charset=UTF-8")
                .setBody(new JSONObject().fluentPut("message", message).toJSONString());
    }

    private static JSONObject echo(RecordedRequest request, byte[] body) throws IOException {
        HttpUrl url = request.getRequestUrl();
        JSONObject echo = new JSONObject();
        echo.put("method", request.getMethod());
        echo.put("path", url.encodedPath());
        JSONObject query = new JSONObject();
        for (String name : url.queryParameterNames()) {
            query.put(name, url.queryParameter(name));
        }
        echo.put("query", query);
        JSONObject headers = new JSONObject();
        for (String name : request.getHeaders().names()) {
            headers.put(name, request.getHeader(name));
        }
        echo.put("headers", headers);
        String contentType = request.getHeader("Content-Type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            JSONObject form = new JSONObject();
            HttpUrl fields = HttpUrl.get("http://form/?" + new String(body, StandardCharsets.UTF_8));
            for (String name : fields.queryParameterNames()) {
                form.put(name, fields.queryParameter(name));
            }
            echo.put("form", form);
        } else if (contentType != null && contentType.startsWith("multipart/form-data")) {
            echo.put("parts", parts(contentType, body));
        } else {
            echo.put("body", new String(body, StandardCharsets.UTF_8));
        }
        return echo;
    }

    private static JSONArray parts(String contentType, byte[] body) throws IOException {
        String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        MultipartStream stream = new MultipartStream(new ByteArrayInputStream(body),
                boundary.getBytes(StandardCharsets.ISO_8859_1), 4096, null);
        JSONArray parts = new JSONArray();
        boolean next = stream.skipPreamble();
        while (next) {
            JSONObject part = new JSONObject();
            for (String line : stream.readHeaders().split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    part.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
                }
            }
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            stream.readBodyData(content);
            part.put("content", content.toString("UTF-8"));
            parts.add(part);
            next = stream.readBoundary();
        }
        return parts;
    }

    /** The signature the SDK must send: HmacSHA256 over the values joined by newlines, a missing value empty. */
    String sign(String... values) throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            text.append(i > 0 ? "\n" : "").append(values[i] == null ? "" : values[i]);
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(appSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return base64(mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8)));
    }

    private static byte[] rsa(int mode, byte[] data) throws Exception {
        Key key = KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getDecoder().decode(KEYS.getProperty("private"))));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        return cipher.doFinal(data);
    }

    /** AES keyed with the MD5 of the random key text. */
    private static byte[] aes(int mode, String key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), "AES"));
        return cipher.doFinal(data);
    }

    private static String base64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    /** Arguments: port appId appSecret stage. */
    public static void main(String[] args) throws Exception {
        GatewayStub gateway = new GatewayStub(args[1], args[2], args[3]);
        gateway.start(Integer.parseInt(args[0]));
        System.out.println("gateway stand-in on 127.0.0.1:" + gateway.getPort() + ", public key: " + publicKey());
    }
}
