/*
 * Response holding a list of history items, each with task ids, counts, descriptions and two
 * correct-ratio values. Both toString overrides exist for readable output, but Data has none.
 */
package edu.evbetra.parents.model.parents;

import java.util.List;

public class ParentsSubjectHistoryInfo {
    public int retcode;
    public Data data;
    public String msg;

    @Override
    public String toString() {
        // data is printed through Data's default Object.toString, so the output shows a class name
        // and hash code rather than the items.
        return "ParentsSubjectHistoryInfo{" +
                "retcode=" + retcode +
                ", data=" + data +
                ", msg='" + msg + '\'' +
                '}';
    }

    public static class Data {
        public List<HistoryItem> items;

    }

    public static class HistoryItem {
        public String task__delivertime;
        public int task_id;
        public String summary;
        public int tasktype;
        public int task__total_wrong;
        public int task__total_correct;
        public String task__description;
        public int id;
        public double allcorrectratio;
        public double correctratio;

        /**
         * The output leaves out allcorrectratio and correctratio, so those two values never show
         * in logs built from it.
         */
        @Override
        public String toString() {
            return "HistoryItem{" +
                    "task__delivertime='" + task__delivertime + '\'' +
                    ", task_id=" + task_id +
                    ", summary='" + summary + '\'' +
                    ", tasktype=" + tasktype +
                    ", task__total_wrong=" + task__total_wrong +
                    ", task__total_correct=" + task__total_correct +
                    ", task__description='" + task__description + '\'' +
                    ", id=" + id +
                    '}';
        }
    }
}
