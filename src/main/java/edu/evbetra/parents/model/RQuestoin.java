/*
 * Holds a question result record: the question fields, a list of RSubQuestion results, and
 * per-record values such as time, index, qtype and level.
 */
package edu.evbetra.parents.model;

import java.util.List;

public class RQuestoin {
    public long id;
    public long subjectId;
    public String content;
    public String answer;
    public double tcr;//正确率
    public long flag;
    public String videourl;
    public String listenurl;
    public List<RSubQuestion> results;
    public int tc;
    public int couldview;
    public int couldtry;
    public String explanation;
    public int time;
    public int index;
    public String qtype;
    public int level ;
    /**
     * summary and writeprocess are typed Object, so their shape is whatever the parser produces,
     * and callers must inspect or cast them before use.
     */
    public Object summary;//所有题目相加数据
    public int reviseret;//重做返回值
    public int hassubjective;

    public static class RSubQuestion {
        //学生提交答案
        public List<String> s;

        public List<Boolean> r;

        public double c;

        public int tcs;

        public Object writeprocess;
    }

}
