/*
 * Response model for one subject's statistics: retcode and msg wrap a StatisticsItem of task,
 * answer, revision and video counters plus an average ratio. Every StatisticsItem field name
 * equals a key in the sample data object.
 */
package edu.evbetra.parents.model;

public class SubjectStatisticsInfo {


    /**
     * data : {"preview_task_count":33,"wrong_count":28,"yjlesson_question_done_num":47,"correct_count":20,"question_video_view_num":8,"weakknowledge_video_view_num":91,"reviseret_count":17,"avg_radio":0.4286,"lesson_task_count":79,"exam_task_count":0,"max_count_knowledge_point":{"knowledgeid ":"","knowledgename ":"暂无","count":0},"knowledge_point_count":3}
     * msg :
     * retcode : 0
     */

    public StatisticsItem data;
    public String msg;
    public int retcode;

    public static class WeakPointItem {
        public int count;
        public String id;
        public String name;
    }

    public static class StatisticsItem {
        /**
         * A float ratio, 0.4286 in the sample, not a percent.
         */
        public float avg_radio;
        public int correct_count;
        public int exam_task_count;
        public int knowledge_point_count;
        public int lesson_task_count;
        /**
         * One most-counted weak point, not a list; the sample shows count 0 with a placeholder
         * name when there is none.
         */
        public WeakPointItem max_count_knowledge_point;
        public int preview_task_count;
        public int question_video_view_num;
        public int reviseret_count;
        public int weakknowledge_video_view_num;
        public int wrong_count;
        public int yjlesson_question_done_num;
    }
}
