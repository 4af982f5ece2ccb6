/*
 * Holds a homework result: retcode, subjectid, choices and blankfills, plus a nested Result with
 * spendTime and per-type answers. The answer fields are typed Object, so nothing here fixes their
 * shape, and callers must check the runtime type before casting.
 */
package edu.evbetra.parents.model.common;

import java.io.Serializable;

public class HomeworkResult implements Serializable{

    private int retcode;
    private long subjectid;
    /**
     * Typed as Object, so for the whole instance to serialize, the value stored here must be
     * serializable at runtime; the same holds for blankfills and Result's choice and blankfill.
     */
    private Object choices;
    private Object blankfills;
    private Result result;

    public static class Result implements Serializable{
        /**
         * An int, unlike the long spendtime fields on ChoiceItem and BlankFillItem.
         */
        private int spendTime;
        private Object choice;
        private Object blankfill;

        public void setSpendTime(int spendTime) {
            this.spendTime = spendTime;
        }

        public void setChoice(Object choice) {
            this.choice = choice;
        }

        public void setBlankfill(Object blankfill) {
            this.blankfill = blankfill;
        }

        public int getSpendTime() {
            return spendTime;
        }

        public Object getChoice() {
            return choice;
        }

        public Object getBlankfill() {
            return blankfill;
        }
    }

    public void setRetcode(int retcode) {
        this.retcode = retcode;
    }

    public void setSubjectid(long subjectid) {
        this.subjectid = subjectid;
    }

    public void setChoices(Object choices) {
        this.choices = choices;
    }

    public void setBlankfills(Object blankfills) {
        this.blankfills = blankfills;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public int getRetcode() {
        return retcode;
    }

    public long getSubjectid() {
        return subjectid;
    }

    public Object getChoices() {
        return choices;
    }

    public Object getBlankfills() {
        return blankfills;
    }

    public Result getResult() {
        return result;
    }

}
