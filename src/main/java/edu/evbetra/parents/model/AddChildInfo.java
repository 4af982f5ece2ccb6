/*
 * Holds the fields of a reply about one child: a return code and message, plus the child's uid,
 * real name, avatar, school, grade and class ids and names.
 */
package edu.evbetra.parents.model;

import java.io.Serializable;

public class AddChildInfo implements Serializable {

    public String avatar_url;
    public String msg;
    public String realname;
    public String school;
    public int retcode;
    public int gradeid;
    public long student_uid;
    public String schoolname;
    public int id;
    public int classid;
    public String username;
    public String gradename;
    public String classname;
}
