/*
 * Holds a shared lesson's detail response: lessonobj describes the lesson, and questions maps
 * string keys to Questions groups, each with its own retcode and question list. Chapter placement
 * appears both as numeric SgtTag ids and as named ChapterInfo entries, and Tag carries knowledge
 * points and custom tags for both the lesson and each question.
 */
package edu.evbetra.parents.model;

import java.util.List;
import java.util.Map;

/**
 * 分享课程详情
 */
public class ShareLessonDetailInfo {
    public String msg;
    public ShareLessonInfo lessonobj;
    public Map<String, Questions> questions;
    public int couldtry;
    public int couldview;
    public int retcode;

    public static class ShareLessonInfo {
        public String create_time;
        public String knowledgedesc;


        public String desc;

        public String quizcontent;
        public List<SgtTag> sgttaglist;
        public String name;
        /**
         * videoobjlist is a plain String, not a list.
         */
        public String videoobjlist;
        public List<ChapterInfo> sgttaglist_name;
        public Tag tags;
        //增加老师课程类型,lessontype
        public int lessonType;
        public int quiztype;
        public String teacher_name;
        public int lessontype;
        public String school_name;
        public int sharedstatus;
        public long subjectid;
        public int retcode;
    }

    public static class ChapterInfo {
        //年级
        public String grade_name;
        //册名
        public String vol_name;
        //版本名称
        public String ver_name;
        //标签
        public List<String> sgttag_string;
    }

    public static class Tag {
        //知识点
        public String knowledgetreeidvalue;
        //标签
        public String customtags;
    }

    public static class SgtTag {
        public int id;
        //教材id
        public int textbookid;
        //版本id
        public int textbookverid;
        //册次id
        public int textbookvolid;
        //章节id
        public String textbookunitid;
        public long subjectid;
        public int gradeid;
    }

    public static class Questions {
        public List<QuestionList> questionlist;
        public int retcode;
    }

    public static class QuestionList {
        public String qtype;
        public long id;
        public String answer;
        public String videourl;
        public long subjectid;
        /**
         * requireprocess is an Object preset to the string "[]", so an instance that is never
         * filled keeps that string, while a parsed value may be of another type.
         */
        public Object requireprocess="[]";
        public String listenurl;
        public String content;
        public String explanation;
        public int blankcount;
        public int level;
        public String type;
        public int choicecount;
        public String name;
        public List<SgtTag> sgttaglist;
        public Tag tags;
        public boolean teachervisible;//老师是否可发布
        public boolean is_published; //试题在列表中是否可浏览
    }

}
