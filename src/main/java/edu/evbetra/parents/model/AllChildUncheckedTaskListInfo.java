/*
 * Holds one page of task records: a return code, a message, and a hasmore flag that tells whether
 * more records follow retlist.
 */
package edu.evbetra.parents.model;

import java.io.Serializable;
import java.util.List;

public class AllChildUncheckedTaskListInfo implements Serializable {

    public String msg;
    public int retcode;
    public boolean hasmore;
    public List<OneUnCheckItem> retlist;

    /**
     * One entry of retlist, holding record and task ids, finish and deadline times, right and
     * wrong counts, and a float correctratio. Ids are long, while most counts and flags are int.
     */
    public static class OneUnCheckItem implements Serializable{

        public int resultresourceid;
        public int needtocheck;
        public int finished;
        public long task_id;
        public int tasktype;
        public int ishastenning;
        public int spendTime;
        public long recipient_id;
        public String parentsalreadyseen;
        public String delivername;
        public String finishtime;
        public int deliverid;
        public float correctratio;
        public long id;
        public long task__subjectid;
        public String task__description;
        public boolean notified;
        public String result_from;
        public String resourcename;
        public String task__delivertime;
        public int task__total_correct;
        public int task__total_wrong;
        public String task__deadlinetime;
    }
}
