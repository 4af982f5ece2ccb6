/*
 * Field-only reply model listing one subject's error questions, each with content, answer,
 * explanation, media URLs and the counters t and i.
 */
package edu.evbetra.parents.model;

import java.util.List;

public class OneSubErrorQuestionInfo {
    public String msg;
    public int retcode;

    public List<ErrorQuestionDetail> data;

    public static class ErrorQuestionDetail {
        public int level;
        public int choicecount;
        public String answer;
        public int showview;
        public String videourl;
        public long id;
        public String explanation;
        public String content;
        public String listenurl;
        public int t;//连续错误次数
        public int i;
    }
}
