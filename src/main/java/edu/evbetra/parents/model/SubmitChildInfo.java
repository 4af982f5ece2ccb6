/*
 * Response model that mixes public fields, read directly, with private fields reached through
 * plain getters and setters that each read or write one field. The doc comment gathers sample keys
 * from several messages, such as coin changes, task notices and app update data, and the class has
 * fields for each of them.
 */
package edu.evbetra.parents.model;

public class SubmitChildInfo {


    /**
     * retcode : 0
     * description:没毛病 收到系统的邀请后，如没毛病数据库里没数据，add这个字段                           (累积金币)
     * images: prev设置的图片链接, 每天第一次会返回这个图片
     * url: 下载更新的链接; retcode会等于1
     * isforced:是否强制升级
     * msg:提示,当retcode为1时, 不传不静默更新
     * version:版本信息
     * <p/>
     * retcode : 0
     * version : 1.2.1
     * "cuid":"icommon用户ID(1业务线)",
     * "currcoins":"100000",//剩余金币
     * "pluscoins":"3000", //获得的金币
     * "reason":"后台增加" //增加的原因
     * <p/>
     * "cuid":3370
     * "taskid":2500,//任务id
     * "description":"您的女儿，张三的，在六(6)班获得17分",//消息文字描述
     * "phone": 孩子电话
     * <p/>
     * "force":false, //是否强制升级, true为强制升级
     * "url": 应用更新包下载链接
     */

    public int taskid;
    public String reason;
    public String childavatar;
    public long cuid;
    public String school_class_name;
    public int shcool_id;
    public String grade_name;
    /**
     * currcoins and pluscoins are strings, as in the samples "100000" and "3000"; parse them
     * before any arithmetic.
     */
    public String currcoins;
    public String pluscoins;
    public String extra_msg;
    /**
     * Read through isForce, the one boolean getter.
     */
    private boolean force;
    private String url;
    private int couldview;
    private String msg;
    private String images;

    private String description;
    private String phone;

    private String version;
    private int retcode;
    /**
     * Separate from the public taskid above; only setTasktrackid writes it here.
     */
    private long tasktrackid;

    public long getTasktrackid() {
        return tasktrackid;
    }

    public String getDescription() {
        return description;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Despite the parameter name taskid, this writes tasktrackid and leaves the public taskid
     * field unchanged.
     */
    public void setTasktrackid(long taskid) {
        this.tasktrackid = taskid;
    }

    public boolean isForce() {
        return force;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public int getCouldview() {
        return couldview;
    }

    public void setCouldview(int couldview) {
        this.couldview = couldview;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * The doc comment ties retcode 1 to an update url being present.
     */
    public int getRetcode() {
        return retcode;
    }

    public void setRetcode(int retcode) {
        this.retcode = retcode;
    }
}
