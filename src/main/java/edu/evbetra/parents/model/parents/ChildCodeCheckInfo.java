/*
 * Plain bean for the invite-code check, with getters and setters only. cid is an int here, while
 * ParentsLoginResponse.Children keeps cid as a long. Since code is written by the screen, it is
 * null in a freshly parsed object.
 */
package edu.evbetra.parents.model.parents;

/**
 * 孩子邀请码校验结果。code 不来自服务器：校验通过后由界面写入，整个对象再以 JSON 传给注册页。
 */
public class ChildCodeCheckInfo {

    private int retcode;
    /**
     * An int, so it must be widened when compared with the long child ids elsewhere.
     */
    private int cid;
    private String childname;
    private String school;
    /**
     * Stays null until setCode is called after a successful check.
     */
    private String code;

    public int getRetcode() {
        return retcode;
    }

    public void setRetcode(int retcode) {
        this.retcode = retcode;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public String getChildname() {
        return childname;
    }

    public void setChildname(String childname) {
        this.childname = childname;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
