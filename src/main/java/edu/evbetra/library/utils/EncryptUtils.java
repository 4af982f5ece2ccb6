/*
 * Delegates to EncodeUtils.encode, so EncodeUtils.decode restores the saved value.
 */
package edu.evbetra.library.utils;

/**
 * 注册后保存密码用，与登录时保存的形式相同（见 EncodeUtils）。
 */
public class EncryptUtils {

    public static String encrypt(String text) {
        return EncodeUtils.encode(text);
    }
}
