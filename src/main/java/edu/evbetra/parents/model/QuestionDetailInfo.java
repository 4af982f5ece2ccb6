/*
 * Carries a question detail response: status fields, the question text, answer and explanation,
 * flags for viewing and trying, and tags, knowledge points and chapter placements held in nested
 * types.
 */
package edu.evbetra.parents.model;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable detail response. The nested Tags, SgtTag and KnowledgeItem types implement
 * Serializable too.
 */
public class QuestionDetailInfo implements Serializable{
    public int retcode;
    public String msg;
    public long id;
    public long subjectid;
    public String videourl;
    public int producttype;
    public int couldview;
    public String type;
    public int choicecount;
    public int couldtry;
    public int blankcount;
    public int product_id;
    public Tags tags;
    public String name;
    public String listenurl;
    public String answer;
    public String content;
    /**
     * subjectId and subjectid differ only in case; they are two separate fields, and each holds
     * its own value.
     */
    public long subjectId;
    public int level;
    public boolean teachervisible; //老师是否可以发布试题

    public List<KnowledgeItem> knowlege_list;

    //章节目录
    public  List<SgtTag> sgttaglist;

    public String explanation;

    public long createtime;
    public long updatetime;



    /**
     * A knowledge point whose id is a String, unlike the numeric ids elsewhere in this class.
     */
    public static class KnowledgeItem implements Serializable{
        public String name;
        public String id;
    }

    public static class Tags implements Serializable{
        public String knowledgetreeidvalue;
        public String customtags;
    }


    public static class Sgttaglist{

    }

    //章节目录
    public static class SgtTag implements Serializable {
        /**
         * textbookunitid is a String while the other ids in this chapter entry are numbers.
         */
        public long id;
        public long textbookid;
        public int textbookverid;
        public int textbookvolid;
        public String textbookunitid;
        public long subjectid;
        public int gradeid;
    }



}
