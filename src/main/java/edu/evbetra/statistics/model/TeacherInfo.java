/*
 * Gson model for one page of teacher statistics. It holds a status, paging counters, and
 * per-teacher rows. Each row has task and lesson counts, four rates, a rank, the teacher's
 * identity and the classes taught.
 */
package edu.evbetra.statistics.model;

import java.util.List;

public class TeacherInfo {

    public int retcode;
    public String msg;
    public int current_page;
    public int total_page;

    public List<TeacherData> data;

    public static class TeacherItem {

        public long id;
        public long user_id;
        public String realname;
    }

    public static class TeacherData {
        public long teacher_uid;
        public long count_task;
        public double rate_check;
        public double rate_correct;
        public double rate_reviseret;
        public double rate_submit;
        public int count_lesson;
        public int rank;
        public TeacherItem teacher_info;

        /**
         * Classes come both as full entries and as a bare id list.
         */
        public List<SchoolInfo.ClassItem> class_info;
        public List<Long> class_id_list;
    }
}
