/*
 * Field-only model of one question's detail reply. It holds the question with its content, answer,
 * explanation, media URLs, tags, knowledge items and textbook tags, plus a loosely typed summary
 * map.
 */
package edu.evbetra.parents.model;

import java.util.List;
import java.util.Map;

public class OneQuestionDetailInfo {
    public String msg;
    public int retcode;

    public QuestionInfo question;
    /**
     * Kept as a generic map, so values are read by key rather than through a typed class.
     */
    public Map<String, Object> summary;

    public static class QuestionInfo {
        public boolean canview;
        public int couldtry;//能做此任务.
        public int couldview;//能看此任务提供的题
        public String content;
        public boolean teachervisible;
        public String explanation;
        public String listenurl;
        public long subjectid;
        public boolean isright;
        public long id;
        public String name;
        public String videourl;
        public String answer;
        public int level;
        /**
         * Holds "[]" until something else assigns a value.
         */
        public String studentAnswer = "[]";//用于提问
        public Tags tags;
        /**
         * The field name must match the reply key exactly, spelling included, for a name-based
         * parser to fill it.
         */
        public List<KnowledgeItem> knowlege_list;
        public List<SgttagItem> sgttaglist;
        /**
         * This retcode is separate from the outer reply's retcode.
         */
        public int retcode;
        public int choicecount;//选择题的数量
        public int blankcount;

    }

    public static class Tags {
        public String knowledgetreeidvalue;
        public String customtags;
    }

    public static class KnowledgeItem {
        public String id;
        public String name;
    }

    public static class SgttagItem {
        public int gradeid;
        public int textbookid;
        public int textbookverid;
        public long subjectid;
        public int textbookvolid;
        public long id;
        public String textbookunitid;

    }

    public static class Summary {
        public int C;
        public int W;
        public int AVT;
        public List<String> CNL;
        public List<String> WNL;
    }



}
