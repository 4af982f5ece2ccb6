/*
 * Gson model for one page of statistics list results, with field names matching the JSON keys. It
 * holds the response status and message, the paging counters, and a list of per-student rows. Each
 * row carries scores, counts, rates, the student's and class's identity, and weak points.
 */
package edu.evbetra.statistics.model;

import java.util.List;

public class ClassStatisticsInfo {

    public int retcode;
    public String msg;
    public int current_page;
    public int total_page;

    public List<DataItem> data;

    public  static class DataItem {
        public float score_month;
        public float score_middle;
        public float score_end;
        public int question_count;

        public StudentItem student_info;
        public float rate_check;
        public int view_question;
        public int view_lesson;
        public int task_paper;
        public double score_avg;
        public int rank;
        public float rate_correct;
        public float rate_submit;
        public int task_online;
        public int count_month;
        public float rate_reviseret;
        public int count_middle;
        public int task_preview;
        public int count_end;

        /**
         * Reuses the class type from SchoolInfo, so both responses parse class entries the same
         * way.
         */
        public SchoolInfo.ClassItem class_info;
        public List<WeakPoint> weakpoints;
    }

    public static class StudentItem {
        public long id;
        public long user_id;
        public String realname;
        public long classid;
    }

    public class WeakPoint {

        public String id;
        public String name;
        public int count;
        public int student_count;
        public double wrong_avg;
    }
}
