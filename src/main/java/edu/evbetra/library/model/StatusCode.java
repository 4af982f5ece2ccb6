package edu.evbetra.library.model;

/**
 * 版本检查的返回。retcode 为 1 表示有新版本，此时 url 为安装包下载地址，force 表示是否强制升级，
 * msg 为更新说明，version 为新版本号。
 */
public class StatusCode {
    public int retcode;
    public String msg;
    public String url;
    public boolean force;
    public String version;
}
