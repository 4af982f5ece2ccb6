/*
 * Field-only model of a numbered question with a qtype and a subcontent that holds a title, option
 * strings and an integer list named correct.
 */
package edu.evbetra.parents.model;

import java.util.List;

public class OneQuestionItem {
    public int num;
    public Subcontent subcontent;
    public int qtype;

    public static class Subcontent {
        public List<Integer> correct;
        public String title;
        public List<String> opts;
    }
}
