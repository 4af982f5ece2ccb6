/*
 * getAuthority returns the package name plus ".provider", which must equal the authority declared
 * for this provider; package a.b gives "a.b.provider".
 */
package edu.evbetra.library.utils;

import android.content.Context;
import android.support.v4.content.FileProvider;

/**
 * 拍照、选图时把文件交给其他应用用的 FileProvider。清单中的 authority 为 "应用包名.provider"，
 * 路径见 res/xml/image_picker_provider_paths.xml。
 */
public class ImagePickerProvider extends FileProvider {

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".provider";
    }
}
