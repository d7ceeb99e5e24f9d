package com.dalbenex.clientauth.srpClient;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Base64 converter used by the SRP code and the Client Auth headers. Output has no line breaks, so
 * it can go into a header. Not final, so tests can supply their own.
 */
public class FanBase64 {
    private static final int FLAGS = Base64.NO_WRAP;

    public FanBase64() {
    }

    /**
     * Encodes the UTF-8 bytes of the text.
     */
    public String encodeToString(String text) {
        return encodeToString(text.getBytes(Charset.forName("UTF-8")));
    }

    public String encodeToString(byte[] bytes) {
        return Base64.encodeToString(bytes, FLAGS);
    }

    public byte[] decode(String base64) {
        return Base64.decode(base64, FLAGS);
    }
}
