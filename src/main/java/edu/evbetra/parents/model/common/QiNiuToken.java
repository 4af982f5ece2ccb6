/*
 * Holds retcode, msg and uptoken as public fields with no checks.
 */
package edu.evbetra.parents.model.common;

/**
 * 获取七牛云对应token的实体类
 */
public class QiNiuToken {

    public int retcode;
    public String msg;
    public String uptoken;
}
