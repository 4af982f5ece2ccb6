/*
 * Reply model that reuses OneQuestionDetailInfo.QuestionInfo and leaves summary as an untyped
 * Object.
 */
package edu.evbetra.parents.model;

public class OneStudentOneQuestionInfo {
    public String msg;
    public int retcode;
    public Object summary;
    public OneQuestionDetailInfo.QuestionInfo question;
    public int couldview;
    public int couldtry;
}
