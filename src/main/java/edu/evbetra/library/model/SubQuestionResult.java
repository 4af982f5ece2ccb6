/*
 * Plain public-field holder for one answer-list row; q_process and q_result stay null until
 * assigned.
 */
package edu.evbetra.library.model;

import java.util.List;

/**
 * 一个小题的作答结果，用于答案列表的一行。
 */
public class SubQuestionResult {
    /**
     * 学生答案与正确答案的 html。
     */
    public String q_result;
    public int q_type;
    /**
     * 显示需要的行数，决定行高。
     */
    public int row_num;
    public int tcs;
    public double ratio;
    public boolean has_riht_answer;
    /**
     * 解题过程图片。
     */
    public List<PicAndVoiceItem> q_process;
}
