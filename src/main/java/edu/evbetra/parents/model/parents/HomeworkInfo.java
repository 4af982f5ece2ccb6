/*
 * Serializable holder for one homework record: a result, a return code, the lesson, an exam object
 * and the student's answered questions.
 */
package edu.evbetra.parents.model.parents;

import edu.evbetra.parents.model.common.ExamObj;
import edu.evbetra.parents.model.common.HomeworkQuestions;
import edu.evbetra.parents.model.common.HomeworkResult;
import edu.evbetra.parents.model.common.Lession;

import java.io.Serializable;

/**
 * Serializable only works if every non-null field's type is also Serializable when an instance is
 * written; otherwise writing throws NotSerializableException.
 */
public class HomeworkInfo implements Serializable {


    private HomeworkResult data; //作业结果
    private int retcode;
    private Lession lessonobj;
    private ExamObj examobj;

    public HomeworkResult getData() {
        return data;
    }

    public Lession getLessonobj() {
        return lessonobj;
    }

    public HomeworkQuestions getQuestions() {
        return questions;
    }

    public int getRetcode() {
        return retcode;
    }

    /**
     * Placed after the getters; this changes nothing about how the field behaves.
     */
    private HomeworkQuestions questions; //学生做题


    public void setData(HomeworkResult data) {
        this.data = data;
    }

    public void setLessonobj(Lession lessonobj) {

        this.lessonobj = lessonobj;
    }

    public void setQuestions(HomeworkQuestions questions) {
        this.questions = questions;
    }

    public void setRetcode(int retcode) {
        this.retcode = retcode;
    }
}
