/*
 * Field-only holder of a long taskid and two numeric values, t and i.
 */
package edu.evbetra.parents.model;

public class OneItem {
    public long taskid;
    public int t;//	连续错误数量
    public long i;
}
