/*
 * The outer class has no fields; only the nested Activities bean holds data.
 */
package edu.evbetra.parents.model.parents;

/**
 * 孩子动态。
 */
public class ChildrenActivityInfo {

    /**
     * 一条动态：id 为动态 id，rid 为关联资源 id，taskid 为任务 id，finished 为 0 表示未完成。
     */
    public static class Activities {
        /**
         * Ids are long: id here, rid and taskid below.
         */
        private long id;
        private long rid;
        /**
         * tasktype is an int and its values are not explained in this class.
         */
        private int tasktype;
        /**
         * Only 0 has a stated meaning, not finished, so checks should compare against 0.
         */
        private int finished;
        private long taskid;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public long getRid() {
            return rid;
        }

        public void setRid(long rid) {
            this.rid = rid;
        }

        public int getTasktype() {
            return tasktype;
        }

        public void setTasktype(int tasktype) {
            this.tasktype = tasktype;
        }

        public int getFinished() {
            return finished;
        }

        public void setFinished(int finished) {
            this.finished = finished;
        }

        public long getTaskid() {
            return taskid;
        }

        public void setTaskid(long taskid) {
            this.taskid = taskid;
        }
    }
}
