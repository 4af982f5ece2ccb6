/*
 * Holds a question's number and type, plus a nested Sub with its title, its correct answers and
 * its option texts.
 */
package edu.evbetra.parents.model;

import java.util.List;

public class QuestionAnswer {
    public int num;
    public int qtype;
    public Sub subcontent;

    public static class Sub{
        public String title;
        public List<String> correct;
        public List<String> opts;
    }
}
