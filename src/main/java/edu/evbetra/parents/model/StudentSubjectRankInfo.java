/*
 * Response model for a student's standing in one subject. Beside retcode and msg it holds a
 * ranking block, activity counters, product access flags and a list of weak knowledge point items.
 * It holds data only, with no methods, and the nested field names equal the keys in the sample
 * values given in the doc comments.
 */
package edu.evbetra.parents.model;

import java.util.List;

public class StudentSubjectRankInfo {


    /**
     * recipient_id : 1726
     * rank : 1
     * count : 1
     * month_increase : 0
     * avg_radio: 0.98
     */

    public Rank ranking;
    /**
     * weakknowledge_video_view_num : 7
     * question_video_view_num : 0
     * reviseret_count : 2
     * yjlesson_video_view_num : 0
     * sharelesson_video_view_num : 0
     * wrong_num : 2
     * weak_point_count : 1
     */

    public Data data;

    /**
     * couldview : 0
     * couldtry : 0
     * subjectid : 0
     */

    public Product product_info;
    public List<WeakPointItem> max_knowledge_points;
    public String msg;
    /**
     * 0 in the sample responses.
     */
    public int retcode;

    /**
     * avg_radio is a float ratio, 0.98 in the sample.
     */
    public static class Rank {
        public int recipient_id;
        public int rank;
        public int count;
        public int month_increase;
        public float avg_radio;
    }

    public static class WeakPointItem {
        public int count;
        public String id;
        public String name;
    }

    public static class Data {
        public int weakknowledge_video_view_num;
        public int question_video_view_num;
        public int reviseret_count;
        public int yjlesson_video_view_num;
        public int sharelesson_video_view_num;
        public int wrong_num;
        public int weak_point_count;
    }

    /**
     * couldview and couldtry are int flags, 0 in the sample, not booleans.
     */
    public static class Product {
        public int couldview;
        public int couldtry;
        public int subjectid;
    }
}
