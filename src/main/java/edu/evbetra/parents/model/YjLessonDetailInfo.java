/*
 * Holds one lesson's details as plain public fields, with nested types for its tags, textbook
 * placements and chapter names. Every class declared here implements Serializable, so a whole
 * instance can go through Java serialization.
 */
package edu.evbetra.parents.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class YjLessonDetailInfo implements Serializable {

    public int retcode;
    public String name;
    public long subjectid;
    public String desc;
    public String knowledgedesc;
    public int lessontype;
    public String quizcontent;
    public int quiztype;
    public int couldview;
    public int couldtry;
    public int showview;
    public String create_time;
    /**
     * Typed as Object, so serializing the whole instance works only if the value stored here at
     * runtime is serializable too.
     */
    public Object videoobjlist;
    public Tags tags;
    /**
     * Declared as ArrayList rather than List, so only an ArrayList can be assigned here.
     */
    public ArrayList<Sgttaglist> sgttaglist;
    public List<ChapterInfo> sgttaglist_name;
    public List<Integer> level_list;

    public static class Tags implements Serializable{
        public String customtags;
        public String knowledgetreeidvalue;
    }

    public static class Sgttaglist implements Serializable {
        public int textbookid;
        public int gradeid;
        public String textbookunitid;
        public long subjectid;
        public int textbookverid;
        public int textbookvolid;
        public long id;
    }

    public static class ChapterInfo implements Serializable{
        public List<String> sgttag_string;
        public String ver_name;
        public String grade_name;
        public String vol_name;
    }
}
