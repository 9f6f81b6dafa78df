package com.tortetix.http.sign;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The X-Auth-Token signature: HMAC-SHA256, keyed with the app secret, over the method, the path,
 * the query string and the body, one per line; URL-safe Base64 without padding or line breaks.
 */
public class RequestSigner {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String sign(String method, String path, String secret, String params, String content) {
        String text = method + "\n" + (path == null ? "" : path) + "\n" + params + "\n" + (content == null ? "" : content);
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec((secret == null ? "" : secret).getBytes(UTF_8), "HmacSHA256"));
            byte[] digest = mac.doFinal(text.getBytes(UTF_8));
            return Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("can not sign the request", e);
        }
    }
}
