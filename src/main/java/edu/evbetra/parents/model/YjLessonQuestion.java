/*
 * Holds a retcode, a msg and a list of Question records with plain public fields; neither class
 * here implements Serializable.
 */
package edu.evbetra.parents.model;

import java.util.List;

public class YjLessonQuestion {

    public int retcode;
    public String msg;
    public List<Question> questionlist;

    public static class Question {
        public int id;
        public long subjectid;
        public String name;
        public String videourl;
        public String content;
        public String explanation;
        public int level;
    }
}
