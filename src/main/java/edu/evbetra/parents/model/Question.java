/*
 * Serializable question record whose subquestions travel in mSubQuestions; Java serialization of a
 * Question succeeds only if every SubQuestion in that list is itself serializable.
 */
package edu.evbetra.parents.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Question implements Serializable {
    public long subjectId;
    public long id;
    public String content;
    public String answer;
    public double tcr;//正确率
    public long flag;
    public String videourl;
    public String listenurl;//听力音频
    public int listenDuration;//听力音频长度
    public String explanation;
    public ArrayList<SubQuestion> mSubQuestions;
    public int level; //题目难度
    public String type; //题目类型
}
