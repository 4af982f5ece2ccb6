/*
 * Response holder whose retlist is a list of string rows; rettable is an untyped Object.
 */
package edu.evbetra.parents.model;

import java.util.List;

public class RelationAndCode {
    public String msg;
    public int retcode;
    public Object rettable;
    public List<List<String>> retlist;
}
