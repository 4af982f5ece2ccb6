/*
 * Holds an exam's author, subject, name, tags and textbook tags as public fields; questionlist is
 * kept as a single String, not a parsed list.
 */
package edu.evbetra.parents.model.common;

import java.io.Serializable;
import java.util.List;

public class ExamObj implements Serializable{

    public int authortype;

    public long subjectid;

    public String desc;

    public int authorid;

    public String name;

    public int retcode;

    public String questionlist;

    public Tags tags;

    public List<SgttagItem> sgttaglist;
}
