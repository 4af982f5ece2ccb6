/*
 * Holds one question record with its content, answer, explanation, blankcount and tags, followed
 * by per-student fields for the answer given, time spent and correctness.
 */
package edu.evbetra.parents.model.common;

import edu.evbetra.library.model.PicAndVoiceItem;

import java.io.Serializable;
import java.util.List;

public class BlankFillItem implements Serializable{

    public int id;

    public String answer;

    public String explanation;

    public int level;

    public long subjectid;

    public String name;

    public int blankcount;

    public int requireprocess;

    public int showview;

    public List<SgttagItem> sgttaglist;

    public String content;

    public Tags tags;

    public List<PicAndVoiceItem> writeprocess;
    public String videourl;
    public boolean teachervisible;

    /**
     * Starts as null, unlike ChoiceItem's studentAnswer, which defaults to "[]", so readers must
     * handle null before an answer is stored.
     */
    public String studentAnswer;
    public boolean visibletrue;
    public long spendtime;// 该题答题花费时长
    public int trueNum;//统计选择"对"的个数
    public int falseNUm;//统计选择"错"的个数
    public boolean isright; //是否是正确答案
}
