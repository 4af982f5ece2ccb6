/*
 * Holds a return code, a message and a schedule stored as a grid of strings, one list per row.
 */
package edu.evbetra.parents.model;

import java.util.List;

public class ClassScheduleInfo {

    public String msg;
    public int retcode;
    public List<List<String>> detail;
}
