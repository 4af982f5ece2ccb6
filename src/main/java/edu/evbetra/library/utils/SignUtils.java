/*
 * Hashes text into a fixed-length hex string. createSign forwards to sign, and both turn the
 * checked JDK exceptions into IllegalStateException.
 */
package edu.evbetra.library.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 短信验证码请求的签名：输入串 UTF-8 字节的 MD5，32 位小写十六进制。
 */
public class SignUtils {

    public static String sign(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // A null text throws NullPointerException here.
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                // b & 0xff turns the signed byte into the range 0..255, and %02x pads it to two
                // digits. For example, byte -1 becomes 255 and prints "ff", and byte 10 prints
                // "0a".
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Every Java platform must provide MD5 and UTF-8, so these exceptions are rethrown
            // unchecked instead of being passed on to callers.
            throw new IllegalStateException(e);
        }
    }

    public static String createSign(String text) {
        return sign(text);
    }
}
