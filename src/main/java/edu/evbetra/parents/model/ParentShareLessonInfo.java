/*
 * Field-only reply model of shared lessons: a lesson count, a page count, and one Lesson per entry
 * with author, school, subject, share status and watch and use counts.
 */
package edu.evbetra.parents.model;

import java.util.List;

public class ParentShareLessonInfo {
    public String msg;
    public int retcode;

    public int lesson_count;
    public int lesson_page_count;
    public List<Lesson> lesson_list;

    public static class Lesson {
        public int watchcount;
        public int usedcount;
        public String school_name;
        public String create_time;
        public int authorid;
        public String teacher_name;
        public int id;
        public String verifydesc;
        public String avatar_url;
        public long subjectid;
        public int sharedstatus;
        public String name;
        public int authortype;
    }
}
