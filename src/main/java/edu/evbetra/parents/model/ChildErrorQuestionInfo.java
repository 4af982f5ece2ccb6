/*
 * Holds one page of a child's wrong questions, with correct and uncorrect counts, a has_more flag,
 * and the int values couldview and couldtry.
 */
package edu.evbetra.parents.model;

import java.util.List;

public class ChildErrorQuestionInfo {

    public int correct_num;
    public String msg;
    public int uncorrect_num;
    public boolean has_more;
    public int retcode;
    public int couldview;
    public int couldtry;

    public List<ErrorQuestionItem> data;

    /**
     * One entry of data, holding the question content, answer and explanation, its level, its task
     * id, and optional video and listen URLs.
     */
    public static class ErrorQuestionItem {

        public String content;
        public String answer;
        public int t;
        public int i;
        public int showview;
        public int taskid;
        public int id;
        public String videourl;
        public String explanation;
        public String listenurl;
        public int level;
    }

    public static class GradeItem {
        public int id;
        public String name;

    }
}
