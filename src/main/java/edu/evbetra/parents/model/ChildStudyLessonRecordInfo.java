/*
 * Holds a reply listing task tracks. Each track has task and deliverer ids, a lesson name, an
 * author, deliver and finish times, a finished flag and a double correct ratio.
 */
package edu.evbetra.parents.model;

import java.util.List;

public class ChildStudyLessonRecordInfo {

    public String msg;
    public int retcode;

    public List<TaskTrack> tasktrack_list;

    public static class TaskTrack {
        public double correctratio;
        public String delivertime;
        public int task_id;
        public String task_from;
        public String authorname;
        public String finishtime;
        public String lesson_name;
        public int finished;
        public int deliverid;
        public int id;

    }
}
