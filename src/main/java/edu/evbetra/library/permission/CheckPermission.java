/*
 * Static helpers for runtime permissions: checking that all are granted, spotting ones denied with
 * "don't ask again", and building a dialog that sends the user to this app's settings page.
 */
package edu.evbetra.library.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import edu.evbetra.library.R;

import java.util.List;

/**
 * 权限检查。
 */
public class CheckPermission {

    /**
     * 所给权限是否都已授予。
     */
    public static boolean hasPermission(Context context, String... permissions) {
        // Returns false at the first permission not granted; an empty argument list returns true
        // because the loop never runs.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 是否有权限被拒绝且不再询问（系统不再弹出申请框，只能到设置中打开）。
     */
    public static boolean hasAlwaysDeniedPermission(Activity activity, List<String> deniedPermissions) {
        // True only for a permission that is both ungranted and has no rationale to show. The
        // rationale check is also false before the first request, so the result is meaningful only
        // after a denial; an empty list gives false.
        for (String permission : deniedPermissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 提示去设置中打开权限的对话框；确定后打开本应用的设置页，结果以 requestCode 回到 activity。
     */
    public static AlertDialog defaultSettingDialog(final Activity activity, final int requestCode) {
        // Not cancelable, so the user must pick a button; the cancel button has no listener and
        // just dismisses. The dialog is returned unshown.
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_title_permission_failed)
                .setMessage(R.string.permission_message_permission_failed)
                .setCancelable(false)
                .setPositiveButton(R.string.permission_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens this app's details page; the caller gets onActivityResult with
                        // requestCode and can recheck there.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivityForResult(intent, requestCode);
                    }
                })
                .setNegativeButton(R.string.permission_cancel, null)
                .create();
    }
}
