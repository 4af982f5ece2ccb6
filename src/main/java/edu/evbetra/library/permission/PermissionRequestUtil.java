/*
 * Requests runtime permissions and reports the combined result to one PermissionCallback.
 * request() answers at once when nothing needs asking; otherwise it attaches a headless
 * RequestFragment that asks the system, receives onRequestPermissionsResult itself, removes itself
 * and then calls the callback. setCallback must come before request(), because request() hands the
 * current callback to the fragment.
 */
package edu.evbetra.library.permission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

/**
 * 申请运行时权限。结果由一个不显示界面的 Fragment 接收，页面不需要转发 onRequestPermissionsResult。
 */
public class PermissionRequestUtil {

    private static final String FRAGMENT_TAG = "edu.evbetra.library.permission.request";

    private final Activity activity;
    private PermissionCallback callback;

    public PermissionRequestUtil(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    /**
     * 申请权限：都已授予时直接回调 onSuccessful，否则弹出系统申请框，全部同意回调 onSuccessful，
     * 有任何一个被拒绝回调 onFailure。
     */
    public void request(String... permissions) {
        // Below API 23 permissions are granted at install time, so success is reported without
        // asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || CheckPermission.hasPermission(activity, permissions)) {
            if (callback != null) {
                callback.onSuccessful();
            }
            return;
        }
        // A leftover request fragment under the same tag is removed first, so its pending callback
        // is never called.
        FragmentManager manager = activity.getFragmentManager();
        RequestFragment old = (RequestFragment) manager.findFragmentByTag(FRAGMENT_TAG);
        if (old != null) {
            manager.beginTransaction().remove(old).commitAllowingStateLoss();
        }
        RequestFragment fragment = new RequestFragment();
        Bundle args = new Bundle();
        // Permissions travel in the arguments Bundle; the callback is a plain field because a
        // Bundle cannot hold it.
        args.putStringArray(RequestFragment.ARG_PERMISSIONS, permissions);
        fragment.setArguments(args);
        fragment.callback = callback;
        // commitAllowingStateLoss lets this run after onSaveInstanceState without throwing.
        manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    public interface PermissionCallback {
        void onSuccessful();

        void onFailure();
    }

    /**
     * 发起申请并接收结果，完成后移除自己。
     */
    public static class RequestFragment extends Fragment {
        private static final String ARG_PERMISSIONS = "permissions";
        private static final int REQUEST_CODE = 0x2f1;

        private PermissionCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Keeps this instance, and so its callback field, across configuration changes.
            setRetainInstance(true);
            // Asks only on first creation, so a fragment restored from saved state does not prompt
            // again.
            if (savedInstanceState == null) {
                requestPermissions(getArguments().getStringArray(ARG_PERMISSIONS), REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            // An empty result array, as when the request is interrupted, counts as denied; any
            // single denial fails the whole request.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            // Removes itself before calling back.
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (callback != null) {
                if (granted) {
                    callback.onSuccessful();
                } else {
                    callback.onFailure();
                }
            }
        }
    }
}
