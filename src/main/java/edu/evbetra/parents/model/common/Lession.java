/*
 * Holds one lesson behind private fields, with a getter and setter for each and no other logic.
 * Its fields overlap the lesson data in YjLessonDetailInfo, but here they are encapsulated, tags
 * use the shared Tags type and textbook tags use SgttagItem.
 */
package edu.evbetra.parents.model.common;

import java.io.Serializable;
import java.util.List;

public class Lession implements Serializable{

    private int retcode;
    private String name;
    private long subjectid;
    private String desc;
    private String knowledgedesc;
    private int lessontype;
    private String quizcontent;
    private int quiztype;
    /**
     * A plain String here, whereas YjLessonDetailInfo keeps videoobjlist as Object and
     * Homework.TaskInfo keeps it as a typed list; converting between them is left to callers.
     */
    private String videoobjlist;
    private Tags tags;
    private List<SgttagItem> sgttaglist;

    public void setRetcode(int retcode) {
        this.retcode = retcode;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The parameter is named subject but it sets subjectid, which is a long, unlike ChoiceItem's
     * int subjectid.
     */
    public void setSubjectid(long subject) {
        this.subjectid = subject;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setKnowledgedesc(String knowledgedesc) {
        this.knowledgedesc = knowledgedesc;
    }

    public void setLessontype(int lessontype) {
        this.lessontype = lessontype;
    }

    public void setQuizcontent(String quizcontent) {
        this.quizcontent = quizcontent;
    }

    public void setQuiztype(int quiztype) {
        this.quiztype = quiztype;
    }

    public void setVideoobjlist(String videoobjlist) {
        this.videoobjlist = videoobjlist;
    }

    public void setTags(Tags tags) {
        this.tags = tags;
    }

    public void setSgttaglist(List<SgttagItem> sgttaglist) {
        this.sgttaglist = sgttaglist;
    }

    public int getRetcode() {
        return retcode;
    }

    public String getName() {
        return name;
    }

    public long getSubjectid() {
        return subjectid;
    }

    public String getDesc() {
        return desc;
    }

    public String getKnowledgedesc() {
        return knowledgedesc;
    }

    public int getLessontype() {
        return lessontype;
    }

    public String getQuizcontent() {
        return quizcontent;
    }

    public int getQuiztype() {
        return quiztype;
    }

    public String getVideoobjlist() {
        return videoobjlist;
    }

    public Tags getTags() {
        return tags;
    }

    /**
     * Returns the held list itself, not a copy, so a caller's edits change this lesson.
     */
    public List<SgttagItem> getSgttaglist() {
        return sgttaglist;
    }

}
