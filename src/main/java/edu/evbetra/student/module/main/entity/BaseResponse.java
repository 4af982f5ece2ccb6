/*
 * Serializable holder for a server reply's message text and integer return code, exposed as public
 * fields and through accessors.
 */
package edu.evbetra.student.module.main.entity;

import java.io.Serializable;

/**
 * Base Response
 */
public class BaseResponse implements Serializable {

    public String msg;

    public int retcode;

    public String getMsg() {
        return msg;
    }

    public int getRetcode() {
        return retcode;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRetcode(int retcode) {
        this.retcode = retcode;
    }
}
