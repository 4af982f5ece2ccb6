/*
 * Permission arrays sized for request varargs; CAMERA holds one permission.
 */
package edu.evbetra.library.permission;

import android.Manifest;

/**
 * 按用途分组的危险权限。
 */
public class Permission {

    public static final String[] CAMERA = new String[]{Manifest.permission.CAMERA};
}
