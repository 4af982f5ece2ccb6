/*
 * Runs an update-check Observable on the IO scheduler and handles its StatusCode on the main
 * thread. When retcode is 1 and a URL is present, it shows a dialog. Confirming the dialog runs
 * the optional beforeDownload hook, enqueues the package through AppDownloadUtils, stores the
 * returned id in the DownloadReceiver and registers that receiver for download-complete
 * broadcasts. The receiver ignores broadcasts for other ids and opens the installer for its own.
 */
package edu.evbetra.library.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import edu.evbetra.library.R;
import edu.evbetra.library.model.StatusCode;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 版本更新：服务器返回 retcode 1（有新版本）时弹框提示，确认后用系统下载管理器下载安装包，
 * 下载完成由 DownloadReceiver 打开安装界面。强制升级时不能取消。
 */
public class UpdateHelper {

    /**
     * Shows the dialog and is the Context that registers the receiver, so the receiver must be
     * unregistered from this same activity.
     */
    private final Activity activity;
    /**
     * Shared with the caller, who unregisters it. Each download overwrites its id.
     */
    private final DownloadReceiver receiver;
    private final Runnable beforeDownload;

    /**
     * @param receiver       开始下载时注册，页面销毁时由页面注销
     * @param beforeDownload 开始下载前执行
     */
    public UpdateHelper(Activity activity, DownloadReceiver receiver, Runnable beforeDownload) {
        this.activity = activity;
        this.receiver = receiver;
        this.beforeDownload = beforeDownload;
    }

    /**
     * 执行版本检查请求；出错或没有新版本时什么都不做。
     */
    public void checkUpdate(Observable<StatusCode> checkUpdate) {
        checkUpdate.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StatusCode>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(StatusCode statusCode) {
                        // All three checks must pass. Any other retcode, a null item or an empty
                        // URL is ignored without notice.
                        if (statusCode != null && statusCode.retcode == 1 && !TextUtils.isEmpty(statusCode.url)) {
                            showUpdateDialog(statusCode);
                        }
                    }
                });
    }

    private void showUpdateDialog(final StatusCode statusCode) {
        // The response can arrive after the activity has begun finishing, and in that case no
        // dialog is shown.
        if (activity.isFinishing()) {
            return;
        }
        // When version is present it fills the update_title_version format argument. The message
        // falls back to update_message when msg is empty.
        String title = TextUtils.isEmpty(statusCode.version) ? activity.getString(R.string.update_title)
                : activity.getString(R.string.update_title_version, statusCode.version);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(TextUtils.isEmpty(statusCode.msg) ? activity.getString(R.string.update_message) : statusCode.msg)
                .setCancelable(!statusCode.force)
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startDownload(statusCode.url);
                    }
                });
        // Only non-forced updates get the later button. A forced update can only be confirmed,
        // since the dialog is also not cancelable.
        if (!statusCode.force) {
            builder.setNegativeButton(R.string.update_later, null);
        }
        builder.show();
    }

    private void startDownload(String url) {
        // Runs on the main thread before the download is enqueued; null skips it.
        if (beforeDownload != null) {
            beforeDownload.run();
        }
        long id = AppDownloadUtils.download(activity, url, activity.getPackageName());
        // The id is stored before the receiver is registered, so any completion broadcast it
        // receives can be matched against it.
        receiver.setDownloadId(id);
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // From API 33, registerReceiver needs an explicit export flag. RECEIVER_EXPORTED lets the
        // system download manager's broadcast reach this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            activity.registerReceiver(receiver, filter);
        }
    }

    /**
     * 接收下载完成广播，打开下载好的安装包。
     */
    public static class DownloadReceiver extends BroadcastReceiver {
        /**
         * Context captured at construction. It is used for the system service, the toast and the
         * installer launch instead of the onReceive argument.
         */
        private final Context context;
        /**
         * Boxed so that null can mean no download has started yet.
         */
        private Long downloadId;

        public DownloadReceiver(Context context) {
            this.context = context;
        }

        /**
         * 尚未开始下载时为 null。
         */
        public Long getDownloadId() {
            return downloadId;
        }

        public void setDownloadId(long downloadId) {
            this.downloadId = downloadId;
        }

        @Override
        public void onReceive(Context ctx, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // The comparison unboxes downloadId and compares by value. A broadcast without the
            // extra yields -1.
            if (downloadId == null || id != downloadId) {
                return;
            }
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // Returns null when the download did not complete with a file, and that case is
            // reported with a toast.
            Uri apk = manager.getUriForDownloadedFile(id);
            if (apk == null) {
                ToastUtils.showToast(context, R.string.download_failed);
                return;
            }
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(apk, "application/vnd.android.package-archive");
            // NEW_TASK is needed because the stored context may not be an Activity. The read grant
            // lets the installer open the content URI.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(install);
        }
    }
}
