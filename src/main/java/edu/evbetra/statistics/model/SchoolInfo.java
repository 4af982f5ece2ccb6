/*
 * Gson model for the school lookup response: a status, a list of grades that each hold their
 * classes, and a list of subjects.
 */
package edu.evbetra.statistics.model;

import java.io.Serializable;
import java.util.List;

public class SchoolInfo {

    public int retcode;
    public String msg;

    public List<GradeItem> grade_info;

    public List<SubjectItem> subject_info;

    public static class GradeItem {
        public long id;
        public String name;

        public List<ClassItem> class_list;
    }


    public class SubjectItem {
        public long id;
        public String name;
    }

    /**
     * Serializable, so a class entry can be put into an Intent or Bundle as is.
     */
    public static class ClassItem implements Serializable {
        public long id;
        public String name;
        public long grade_id;
        public String grade_name;
        public String grade__name;
    }
}
