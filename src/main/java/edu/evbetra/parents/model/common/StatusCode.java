/*
 * Plain reply bean with getters and setters. A retcode that was never set is 0, the success value,
 * and phone stays null unless the reply carries it.
 */
package edu.evbetra.parents.model.common;

/**
 * 通用返回结果：retcode 为 0 表示成功，否则 msg 说明原因。
 * 查询账号手机号 (get_user_phone) 时还带回 phone。
 */
public class StatusCode {

    private int retcode;
    private String msg;
    private String phone;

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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
