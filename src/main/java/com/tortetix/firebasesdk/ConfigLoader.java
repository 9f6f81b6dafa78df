/*
 * Loads two credentials at startup. It looks up the raw resource named config, reads all its
 * bytes, decrypts them with CryptoUtil and parses the text as JSON, keeping the API key and secret
 * in a static array. The two getters read that array, so they return null until loadConfig has
 * run.
 */
package com.tortetix.firebasesdk;

import android.content.Context;
import android.content.res.Resources;

import com.tortetix.crypto.util.CryptoUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigLoader {
    /**
     * Slot 0 holds the API key and slot 1 the secret; both stay null until loadConfig fills them.
     */
    private static String[] credentials = new String[2];

    public static String getApiKey() {
        return credentials[0];
    }

    public static String getApiSecret() {
        return credentials[1];
    }

    public static void loadConfig(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("the context have not init");
        }

        try {
            //@exception NotFoundException
            int resId = context.getResources().getIdentifier("config", "raw", context.getPackageName());
            byte[] bytes = ConfigLoader.readStream(context.getResources().openRawResource(resId));
            //解密
            String jsonStr = null;
            // Each decryption failure is only printed, which leaves jsonStr null.
            try {
                jsonStr = CryptoUtil.decrypt(bytes, "YOUR_CONFIG_KEY");
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (InvalidKeySpecException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            }
            JSONObject jsonObject = new JSONObject(jsonStr);
            // optString yields an empty string rather than throwing when a key is absent, so a
            // config missing either field still loads.
            credentials[0] = jsonObject.optString("firebase_api_key");
            credentials[1] = jsonObject.optString("firebase_api_secret");
        } catch (Resources.NotFoundException ex) {
            throw new IllegalArgumentException("Need to add config.json in res/raw");
        } catch (JSONException ex) {
            // Malformed JSON surfaces as IllegalArgumentException carrying the parser message.
            throw new IllegalArgumentException(ex.getMessage() + " check your res/raw/config.json ");
        }
    }

    /**
     * Copies the stream into memory in 1024-byte chunks until read returns -1, then closes both
     * streams in the finally block. If reading throws IOException, contents stays null and null is
     * returned.
     */
    private static byte[] readStream(InputStream is) {
        ByteArrayOutputStream bos = null;
        byte[] contents = null;
        try {
            byte[] buf = new byte[1024];
            bos = new ByteArrayOutputStream();
            int len;
            while ((len = is.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            bos.flush();
            contents = bos.toByteArray();
        } catch (IOException e) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                }
            }
        }
        return contents;
    }
}
