/*
 * Groups the data for one homework: a retcode, the parent-side detail info, task_info, question
 * groups keyed by string, a result and a lesson. Nested types describe question groups, single
 * questions, textbook placements, and the task with its chapters and videos. Every class declared
 * here implements Serializable. retcode, detailsinfo, data and lessonobj are reached through
 * accessors, while task_info and questions are public fields.
 */
package edu.evbetra.parents.model.common;

import edu.evbetra.parents.model.parents.ParentHomeworkDetailInfo;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class Homework implements Serializable{

    private int retcode;

    private ParentHomeworkDetailInfo detailsinfo;

    public TaskInfo task_info;

    /**
     * Each map value is one group with its own retcode, group_name and questionlist; iteration
     * order depends on the Map implementation assigned here.
     */
    public Map<String, Questions> questions;

    private HomeworkResult data;

    private Lession lessonobj;

    private ExamObj examobj;

    public static class Questions implements Serializable {
        public int retcode;
        public String group_name;
        public List<QuestionList> questionlist;
    }

    public static class QuestionList implements Serializable {
        public long id;
        public long subjectid;
        public String one_type;
        public String type;
        public String name;
        public String videourl;
        public String listenurl;
        public String content;
        public String answer;
        public String explanation;
        public int level;
        public int blankcount;
        public int choicecount;
        public int retcode;
        /**
         * Declared as Object but defaulting to the String "[]", so a record built without this
         * value still holds a non-null, serializable value; readers must check the runtime type
         * before casting.
         */
        public Object requireprocess = "[]";
        public int qtype;
        public Tags tags;
        public List<Sgttaglist> sgttaglist;
        public boolean teachervisible;
    }

    /**
     * Has the same fields as YjLessonDetailInfo.Sgttaglist, but it is a separate type, so a value
     * of one cannot be assigned to the other.
     */
    public static class Sgttaglist implements Serializable {
        public int textbookid;
        public int gradeid;
        public String textbookunitid;
        public long subjectid;
        public int textbookverid;
        public int textbookvolid;
        public long id;
    }

    public static class TaskInfo implements Serializable {
        public long relatedresourceid;
        public long subjectid;
        public String deliver_name;
        public String deliver_type;
        public String school_name;
        public int tasktype;
        public String relatedresourcename;
        public String authorname;
        public String delivertime;
        public String relatedresourceknowledgedesc;
        public String subject_name;
        public int suggestspendtime;
        public List<ChapterInfo> sgttaglist_name;
        /**
         * Unlike the String or Object videoobjlist fields in Lession and YjLessonDetailInfo, this
         * one is a typed list of url and title pairs.
         */
        public List<VideoList> videoobjlist;
    }

    public static class ChapterInfo implements Serializable{
        public List<String> sgttag_string;
        public String ver_name;
        public String grade_name;
        public String vol_name;
    }

    public static class VideoList implements Serializable{
        public String url;
        public String title;
    }

    public void setDetailsinfo(ParentHomeworkDetailInfo detailsinfo) {
        this.detailsinfo = detailsinfo;
    }

    public void setData(HomeworkResult data) {
        this.data = data;
    }

    public void setLessonobj(Lession lessonobj) {
        this.lessonobj = lessonobj;
    }

    public void setRetcode(int retcode) {
        this.retcode = retcode;
    }

    public ParentHomeworkDetailInfo getDetailsinfo() {
        return detailsinfo;
    }

    public HomeworkResult getData() {
        return data;
    }

    public Lession getLessonobj() {
        return lessonobj;
    }

    public int getRetcode() {
        return retcode;
    }

}
