/*
 * Response holder whose retlist rows are lists of untyped Object values.
 */
package edu.evbetra.parents.model;

import java.util.List;

public class SearchTopicQuestionOutput {
    public int retcode;
    public String msg;
    public List<List<Object>> retlist;
}
