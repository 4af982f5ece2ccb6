/*
 * Holds two strings, knowledgetreeidvalue and customtags, behind getters and setters. It is the
 * tag type shared by Lession, ExamObj, ChoiceItem, BlankFillItem and Homework.QuestionList.
 */
package edu.evbetra.parents.model.common;

import java.io.Serializable;

public class Tags implements Serializable{

    private String knowledgetreeidvalue;
    private String customtags;

    public void setCustomtags(String customtags) {
        this.customtags = customtags;
    }

    public void setKnowledgetreeidvalue(String knowledgetreeidvalue) {
        this.knowledgetreeidvalue = knowledgetreeidvalue;
    }

    public String getCustomtags() {
        return customtags;
    }

    public String getKnowledgetreeidvalue() {
        return knowledgetreeidvalue;
    }

}
