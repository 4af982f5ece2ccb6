/*
 * Carries a parent registration reply as a plain bean of four fields, each read and written
 * through a getter and setter with no checks.
 */
package edu.evbetra.parents.model.parents;

/**
 * 家长注册结果：成功时带回会话 sessionid 和家长 pid。
 */
public class RegisterInfo {

    /**
     * Unset, the ints stay 0 and the strings null.
     */
    private int retcode;
    private String msg;
    private String sessionid;
    private int pid;

    public int getRetcode() {
        return retcode;
    }

    public void setRetcode(int retcode) {
        this.retcode = retcode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }
}
