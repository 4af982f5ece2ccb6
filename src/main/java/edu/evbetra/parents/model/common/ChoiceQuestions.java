/*
 * Pairs a retcode with a list of ChoiceItem, the same shape as BlankFills.
 */
package edu.evbetra.parents.model.common;

import java.io.Serializable;
import java.util.List;

/**
 * 获取所有选择题实体类
 */
public class ChoiceQuestions implements Serializable{

    private int retcode;
    private List<ChoiceItem> questionlist;

    public void setRetcode(int retcode) {
        this.retcode = retcode;
    }

    public void setQuestionlist(List<ChoiceItem> questionlist) {
        this.questionlist = questionlist;
    }

    public int getRetcode() {
        return retcode;
    }

    /**
     * Returns the held list itself, not a copy; it is null until setQuestionlist runs.
     */
    public List<ChoiceItem> getQuestionlist() {
        return questionlist;
    }

}
