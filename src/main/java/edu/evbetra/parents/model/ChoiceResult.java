/*
 * Holds one question's data. tags, listenurl and qtype are typed Object, so callers must check the
 * actual type before casting.
 */
package edu.evbetra.parents.model;

import java.util.List;

public class ChoiceResult {

    public String content;
    public String explanation;
    public Object tags;
    public String videourl;
    public int type;
    public long subjectid;
    public Object listenurl;
    public String name;
    public Object qtype;
    public boolean is_published;
    public int level;
    public int choicecount;
    public int id;
    public boolean teachervisible;
    public List<Integer> answer;
    public List<Object> result;
    public List<Object> sgttaglist;
}
