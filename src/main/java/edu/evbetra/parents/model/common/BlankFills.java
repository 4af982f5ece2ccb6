/*
 * Pairs a retcode with a list of BlankFillItem behind plain getters and setters.
 */
package edu.evbetra.parents.model.common;

import java.io.Serializable;
import java.util.List;

public class BlankFills implements Serializable{

    private int retcode;
    private List<BlankFillItem> questionlist;

    public void setRetcode(int retcode) {
        this.retcode = retcode;
    }

    public void setQuestionlist(List<BlankFillItem> questionlist) {
        this.questionlist = questionlist;
    }

    public int getRetcode() {
        return retcode;
    }

    /**
     * Returns the held list itself, not a copy, so a caller's changes to it show up here; it is
     * null until setQuestionlist runs.
     */
    public List<BlankFillItem> getQuestionlist() {
        return questionlist;
    }

}
