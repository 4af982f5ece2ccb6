package edu.evbetra.parents.model;

import java.io.Serializable;
import java.util.List;

/**
 * Detail of one question in a student's task.
 */
public class TaskStudentQuestionInfo {

    /**
     * task_id : 2960
     * product_id : 317225150
     * couldtry : 0
     * retcode : 0
     * subject_id : 11
     * results : []
     * kps : [{"knowledgename ":"概率的简单应用","knowledgeid":"4016"}]
     * wkps : [{"knowledgename ":"暂无薄弱知识点","knowledgeid":""}]
     * answer : ["底数不等于0或a!=b的任意偶数次幂"]
     * qid : 2452987
     * count : 5
     * content : (-2)+3的运算结果是()
     * index : 1
     * level : 2
     * listenurl : null
     * couldview : 0
     * msg :
     * qtype : choice
     * explanation :
     * is_paper : 1
     * producttype : 1
     */

    public int task_id;
    public int product_id;
    public int couldtry;
    public int retcode;
    public long subject_id;
    /**
     * product_id is an int. The sample value 317225150 fits.
     */
    public int qid;
    public int count;
    public String content;
    public int index;
    public int level;
    public String videourl;
    /**
     * knowledgename  : 概率的简单应用
     * knowledgeid : 4016
     */

    public List<KnowledgeItem> kps;
    public List<KnowledgeItem> wkps;
    /**
     * answer, listenurl and results hold raw objects, and listenurl may be null. Callers must
     * check each element's type.
     */
    public List<Object> answer;
    public Object listenurl;
    public int couldview;
    public String msg;
    /**
     * A string such as "choice" here, unlike the numeric qtype in SubAnswer.
     */
    public String qtype;
    public String explanation;
    public int is_paper;
    public int producttype;
    public List<Object> results;

    public static class KnowledgeItem implements Serializable{
        public String knowledgeid;
        public String knowledgename ;
    }
}
