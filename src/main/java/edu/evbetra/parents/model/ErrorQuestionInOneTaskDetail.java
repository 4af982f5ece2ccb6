/*
 * Holds one task's question details. questions maps string keys to maps of loosely typed values,
 * and questionlist is an untyped Object.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;

public class ErrorQuestionInOneTaskDetail {

    public String msg;
    public HashMap<String, HashMap<String, Object>> questions;
    public int couldview;
    public Object questionlist;
    public int product_id;
    public long subject_id;
    public int couldtry;
    public int producttype;
    public int retcode;
}
