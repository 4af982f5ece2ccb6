/*
 * Holds one choice question as public fields, followed by per-student answer state. Field types
 * differ from BlankFillItem: subjectid is an int and level a String here. studentAnswer starts as
 * the text "[]" rather than null, so it can be read before any answer is recorded.
 */
package edu.evbetra.parents.model.common;

import edu.evbetra.library.model.PicAndVoiceItem;

import java.io.Serializable;
import java.util.List;

public class ChoiceItem implements Serializable{

    public int id;

    public int subjectid;

    public String name;

    public int choicecount;

    public String answer;

    public String explanation;

    public String level;

    public String content;

    public String type;

    public List<PicAndVoiceItem> writeprocess;
    //是否是正确答案
    public boolean isright;
    public String videourl;

    public List<SgttagItem> sgttaglist;

    public int showview;

    public Tags tags;

    public boolean teachervisible;

    /**
     * 学生的答案
     */
    public String studentAnswer = "[]";
    /**
     * 是否显示正确答案
     */
    public boolean visibletrue;
    public long spendtime;// 该题答题花费时长
    public int trueNum;//统计选择"对"的个数
    public int falseNUm;//统计选择"错"的个数
}
