/*
 * Holds the question list as given. The getter returns that same list, and it is null until set.
 */
package edu.evbetra.parents.model;

import java.util.List;

/**
 * 试卷类作业：由任务详情的题目按题型顺序转换而来的题目列表。
 */
public class PaperHomeWork {

    private List<Question> questions;

    public List<Question> getQuestions() {
        return questions;
    }

    public void setQuestions(List<Question> questions) {
        this.questions = questions;
    }
}
