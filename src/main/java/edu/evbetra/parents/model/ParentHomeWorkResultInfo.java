/*
 * Field-only model of a homework result: ratios, subject, submit time, weak point and suggested
 * time, plus a result that holds choice entries and a map of other questions.
 */
package edu.evbetra.parents.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ParentHomeWorkResultInfo {
    public float myratio;//我的正确率
    public float allavgratio;//好友平均正确率
    public long subjectid;
    public String submittime;
    public int retcode;
    public String currweakknowledgepoint;
    public long suggestspendtime;
    public Result result;

    public static class Result implements Serializable {
        public long spendTime;
        public List<Choice> choice;
        /**
         * Maps a string key to a list of OtherQuestion entries, each with its own list of per-part
         * results.
         */
        public Map<String, List<OtherQuestion>> universal;
    }

    public static class Choice implements Serializable {
    }

    public static class OneOtherQuestionDetail implements Serializable {
        public List<String> s;
        public List<Boolean> r;
        public float c;//当前主观题正确率
        public int tcs;
        public List<WriteProcess> writeprocess;
    }

    public static class WriteProcess implements Serializable {
    }

    public static class OtherQuestion implements Serializable {
        public int hassubjective;//是否有主观题
        public int reviseret;//是否更正
        public long id;//题目Id
        /**
         * Each OneOtherQuestionDetail carries the lists s and r, a value c, tcs, and its
         * writeprocess steps.
         */
        public List<OneOtherQuestionDetail> results;

        public int tcr;
        public long time;//我用时
        public int tc;//好友秒我的该题
    }
}
