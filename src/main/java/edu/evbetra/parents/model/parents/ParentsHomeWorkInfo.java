/*
 * Response listing a child's courses, where each CourseItem carries teacher, ratio and flag fields
 * plus a list of LatestTaskItem. The LatestTaskItem type is reused by ParentSubjectDetailInfo.
 * Field names, double underscores included, are kept as they stand, and times are kept as strings
 * with no parsing here.
 */
package edu.evbetra.parents.model.parents;

import java.io.Serializable;
import java.util.List;

public class ParentsHomeWorkInfo {

    public int retcode;
    public List<CourseItem> retlist;


    /**
     * Not Serializable, unlike LatestTaskItem, so a whole CourseItem cannot go through Java
     * serialization.
     */
    public static class CourseItem {
        public String teacher_name;
        public long id;
        public String name;
        public int hasnew;
        public double class_ratio;
        public String avatar;
        public double student_ratio;
        public int hashastentask;
        public List<LatestTaskItem> latesttasks;
    }

    /**
     * Every field is a primitive or a String, so it serializes without further requirements.
     */
    public static class LatestTaskItem implements Serializable{
        public String summary;
        public String finishtime;
        public long task_id;
        public String delivername;
        public int finished;
        public int ishastenning;
        public int needtocheck;
        public String task__description;
        public double correctratio;
        public int task__total_correct;
        public int task__suggestspendtime;
        public String resultresourceid;
        public int task__total_wrong;
        public int spendTime;
        public String resourcename;
        public long task__relatedresourceid;
        public String task__deadlinetime;
        public long id;
        public int tasktype;
        public String task__delivertime;
        public long task__subjectid;
        public String parentsalreadyseen;

        public boolean notified;

        public String result_from;
    }
}
