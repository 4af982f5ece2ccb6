/*
 * Response model holding a return code and a list of per-course totals, with no logic beyond
 * getters and setters. Each TasksCourse pairs a course label with one TasksTotal, which holds
 * homework and lesson counts and a ratio. Both nested classes are static, so either can be created
 * on its own without an enclosing TasksCollectInfo, for example by a mapper that fills fields
 * through the setters.
 */
package edu.evbetra.parents.model.datacollect;

import java.util.List;

public class TasksCollectInfo {


    /**
     * data : [{"course":"语文","total":{"homework":34,"lesson":32,"ratio":-4}},{"course":"数学","total":{"homework":45,"lesson":54,"ratio":2}},{"course":"英语","total":{"homework":86,"lesson":45,"ratio":-5}},{"course":"物理","total":{"homework":54,"lesson":87,"ratio":-2}},{"course":"化学","total":{"homework":45,"lesson":21,"ratio":2}}]
     * retcode : 1
     */

    private int retcode;
    /**
     * course : 语文
     * total : {"homework":34,"lesson":32,"ratio":-4}
     */

    private List<TasksCourse> data;

    public List<TasksCourse> getData() {
        return data;
    }

    public int getRetcode() {
        return retcode;
    }

    public void setData(List<TasksCourse> data) {
        this.data = data;
    }

    public void setRetcode(int retcode) {
        this.retcode = retcode;
    }

    /**
     * One entry of the data list; total may be null if it was never set, so callers must check it
     * before reading the counts.
     */
    public static class TasksCourse {

        private String course;

        /**
         * homework : 34
         * lesson : 32
         * ratio : -4
         */

        private TasksTotal total;


        public String getCourse() {
            return course;
        }

        public TasksTotal getTotal() {
            return total;
        }

        public void setCourse(String course) {
            this.course = course;
        }

        public void setTotal(TasksTotal total) {
            this.total = total;
        }
    }

    /**
     * Counts are ints, but ratio is a float and can be negative, as the sample values above show.
     */
    public static class TasksTotal {
        private int homework;
        private int lesson;
        private float ratio;

        public int getHomework() {
            return homework;
        }

        public int getLesson() {
            return lesson;
        }

        public float getRatio() {
            return ratio;
        }

        public void setHomework(int homework) {
            this.homework = homework;
        }

        public void setLesson(int lesson) {
            this.lesson = lesson;
        }

        public void setRatio(float ratio) {
            this.ratio = ratio;
        }
    }
}
