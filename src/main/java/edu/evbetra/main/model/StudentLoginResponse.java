/*
 * Plain data holder with public fields and no logic. Code reads and writes the fields directly.
 * The student reply reuses the parent login reply's notification settings type.
 */
package edu.evbetra.main.model;

/**
 * 登录
 */
public class StudentLoginResponse {
    public String address;
    public int age;
    public String avatar_url;
    public String birth;
    public int classid;
    public String classname;
    public long coins;
    public String email;
    public int gradeid;
    public String gradename;
    public String invitecode;
    public String phonenumber;
    public String realname;
    public int retcode;
    public String schoolcityname;
    public String schooldistrictname;
    public int schoolid;
    public String schoolname;
    public String schoolprovincename;
    public int schooltypeid;
    public String schooltypename;
    public String sessionid;
    public String username;

    public String desc;
    public String msg;
    /**
     * This type is declared inside ParentsLoginResponse, so changing that nested type changes this
     * reply too.
     */
    public ParentsLoginResponse.NotifySetting notify_setting;
}
