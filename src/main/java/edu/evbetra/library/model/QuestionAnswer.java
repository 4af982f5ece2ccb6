/*
 * Answer model for one sub-question whose correct list may be null; getCorrect hides that.
 */
package edu.evbetra.library.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个小题的答案：qtype 为题型（1 选择），num 为应填答案个数，subcontent 含题干、选项和正确答案。
 */
public class QuestionAnswer {
    public int num;
    public int qtype;
    public Sub subcontent;

    public static class Sub {
        public String title;
        public List<String> correct;
        public List<String> opts;

        /**
         * 正确答案，没有时为空列表。
         */
        public List<String> getCorrect() {
            // Returns a fresh empty list on each call when correct is null, so additions to it are
            // lost.
            return correct == null ? new ArrayList<String>() : correct;
        }

        /**
         * 正确答案的一份副本，调用方可以改动它。placeholder 不为空时不给出答案，而是每个位置
         * 放一个 placeholder，个数取正确答案与学生答案中较多的一方。
         */
        public List<String> getCorrect(String placeholder, List<String> studentAnswers) {
            // Always returns a new list. With placeholder "?", two correct answers and three
            // student answers give ["?","?","?"]; with null student answers the count is just the
            // correct count, and a null placeholder copies the correct answers.
            List<String> result = new ArrayList<>();
            if (placeholder == null) {
                result.addAll(getCorrect());
            } else {
                int count = getCorrect().size();
                if (studentAnswers != null && studentAnswers.size() > count) {
                    count = studentAnswers.size();
                }
                for (int i = 0; i < count; i++) {
                    result.add(placeholder);
                }
            }
            return result;
        }
    }
}
