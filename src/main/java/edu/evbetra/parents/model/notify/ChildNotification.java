/*
 * Flat holder of ids, flags and type labels for one notification about a child's task.
 */
package edu.evbetra.parents.model.notify;

public class ChildNotification {
    public long rid;
    public String result_from;
    public long studentuid;
    public int finished;
    public long subjectid;
    public String type;
    public long tasktrackid;
    public int tasktype;
    public long taskid;
    public long cid;
    public long id;
}
