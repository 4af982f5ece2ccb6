/*
 * Holds a tree of book choices rooted at list. Each Subject lists Versions, each Version lists
 * Grades, and each Grade lists Volumes, and every level has an id and a name.
 */
package edu.evbetra.parents.model;

import java.util.List;

public class BookInfoOutput {

    public String msg;
    public int retcode;

    public List<Subject> list;

    public static class Volume{
        public int vol_id;
        public String vol_name;
    }

    public static class Grade{
        public int grade_id;
        public String grade_name;
        public List<Volume> vol_list;
    }

    public static class Version{
        public int ver_id;
        public String ver_name;
        public List<Grade> grade_list;
    }

    public static class Subject{
        public long subject_id;
        public String subject_name;
        public List<Version> ver_list;
    }
}
