/*
 * Field-only reply model holding version, grade, subject and volume lists, each one a list of
 * string lists.
 */
package edu.evbetra.parents.model;

import java.util.List;

public class OriginalBookInfo {

    public String msg;
    public int retcode;
    public List<List<String>> version_list;
    public List<List<String>> grade_list;
    public List<List<String>> subject_list;
    public List<List<String>> vol_list;
}
