/*
 * Two static converters between text and single-line Base64 of its UTF-8 bytes; both pass null
 * straight through.
 */
package edu.evbetra.library.utils;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * 密码的本地保存形式：UTF-8 字节的 Base64（不换行）。decode 还原 encode 的结果，用于自动登录。
 */
public class EncodeUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        // NO_WRAP keeps the result on one line, and decode uses the same flag. Example: "ab"
        // encodes to "YWI=".
        return Base64.encodeToString(text.getBytes(UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String encoded) {
        if (encoded == null) {
            return null;
        }
        return new String(Base64.decode(encoded, Base64.NO_WRAP), UTF_8);
    }
}
