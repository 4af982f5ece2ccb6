/*
 * Response model for a task list: retcode, msg and a retlist of OneTaskItem entries. Times arrive
 * as preformatted strings such as "09-07 10:53", so no date parsing happens here.
 */
package edu.evbetra.parents.model;

import java.util.List;

public class StudentTaskListInfo {
    /**
     * msg :
     * retlist : [{"ishastenning":0,"delivertime":"09-07 10:53","resourcename":"测试流水","finished":10,"starttime":"09-07 10:53","finishtime":"09-07 10:57","correctratio":2.4,"tasktype":11,"id":2662,"deliver_ut":1473215638}]
     * retcode : 0
     */

    public String msg;
    public int retcode;
    public List<OneTaskItem> retlist;

    public static class OneTaskItem {
        public int ishastenning;
        public String delivertime;
        public String resourcename;
        public int finished;
        public String starttime;
        public String finishtime;
        public float correctratio;
        public int tasktype;
        /**
         * id and task_id are separate longs; the sample entry carries only id.
         */
        public long id;
        public int deliver_ut;

        /** 有值代表已了解 */
        public boolean notified;

        /** 任务id */
        public long task_id;

        public String result_from;

        /**
         * The double underscore belongs to the key name, as in task__suggestspendtime below.
         */
        public String task__description;

        public int task__suggestspendtime;
    }
}
