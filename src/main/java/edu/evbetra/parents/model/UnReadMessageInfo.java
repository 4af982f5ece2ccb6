/*
 * Response model holding unread counters for each notice kind under data, with retcode and msg.
 */
package edu.evbetra.parents.model;

public class UnReadMessageInfo {


    /**
     * data : {"report_notice":0,"count":3,"news_notice":0,"coupon_notice":3,"teacher_notice":0,"task_notice":0}
     * msg :
     * retcode : 0
     */

    public MessageData data;
    public String msg;
    public int retcode;

    public static class MessageData {
        /**
         * report_notice : 0
         * count : 3
         * news_notice : 0
         * coupon_notice : 3
         * teacher_notice : 0
         * task_notice : 0
         */

        public int report_notice;
        public int task_notice;
        /**
         * In the sample, count is 3, equal to the sum of the five other counters; no code here
         * checks that.
         */
        public int count;
        public int news_notice;
        public int coupon_notice;
        public int teacher_notice;
    }
}
