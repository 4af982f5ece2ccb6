/*
 * Queues an APK download with the system DownloadManager and tells the user it started.
 */
package edu.evbetra.library.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import edu.evbetra.library.R;

/**
 * 下载其他应用的安装包。
 */
public class AppDownloadUtils {

    /**
     * 用系统下载管理器把安装包下载到公共下载目录（文件名为包名.apk），通知栏显示进度，
     * 完成后点击通知即可安装。
     *
     * @return 下载任务 id
     */
    public static long download(Activity activity, String url, String packageName) {
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(packageName);
        // The package mime type lets the system treat the finished file as an installable package.
        request.setMimeType("application/vnd.android.package-archive");
        // The notification shows during the download and stays after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, packageName + ".apk");
        // The toast appears as soon as the request is queued, not on completion; the returned id
        // identifies the task in DownloadManager.
        long id = manager.enqueue(request);
        ToastUtils.showToast(activity, R.string.download_started);
        return id;
    }
}
