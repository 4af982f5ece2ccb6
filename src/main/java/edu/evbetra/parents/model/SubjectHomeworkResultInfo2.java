package edu.evbetra.parents.model;

import edu.evbetra.parents.model.common.Lession;

/**
 * Per-subject homework result with the lesson linked to the weak knowledge point.
 */
public class SubjectHomeworkResultInfo2 {
    /**
     * result : {"hassubjective":1,"id":834033,"results":[],"tcr":"0.00","tc":5,"wkps":["3087"],"time":70}
     * lessonobj : {"duration":90253,"description_name":"","can_view":1,"description":"<p>若一个数能表示成a2+b2(a，b为自然数)的形式，则称这个数为“丰利数”．<br>例如：5＝12＋22，所以5为“丰利数”．<br>（1）25    “丰利数”，（填“是”或“不是”）；<br>（2）请你写一个小于25的“丰利数”<br>（3）若m为“丰利数”(其中x，y为自然数)，试说明：2m也是“丰利数”．<br></p>","version":1,"couldtry":1,"errknwid":"3087","id":80962,"errknwname":"二次根式的化简","name":"丰利数","subject_id":26}
     * subjectid : 26
     * msg :
     * currweakknowledgepoint : 二次根式的化简
     * relatedresourcename : 多项式的乘法
     * submittime : 2016-06-08 03:30:31
     * suggestspendtime : 81
     * allavgratio : 0.7143
     * myratio : 1.0
     * retcode : 0
     */

    public HomeworkResult result;
    /**
     * duration : 90253
     * description_name :
     * can_view : 1
     * description : <p>若一个数能表示成a2+b2(a，b为自然数)的形式，则称这个数为“丰利数”．<br>例如：5＝12＋22，所以5为“丰利数”．<br>（1）25    “丰利数”，（填“是”或“不是”）；<br>（2）请你写一个小于25的“丰利数”<br>（3）若m为“丰利数”(其中x，y为自然数)，试说明：2m也是“丰利数”．<br></p>
     * version : 1
     * couldtry : 1
     * errknwid : 3087
     * id : 80962
     * errknwname : 二次根式的化简
     * name : 丰利数
     * subject_id : 26
     */

    public Lession lessonobj;
    public long subjectid;
    public String msg;
    public String currweakknowledgepoint;
    public String relatedresourcename;
    /**
     * A plain "yyyy-MM-dd HH:mm:ss" string as sent. It is not parsed here.
     */
    public String submittime;
    public int suggestspendtime;
    /**
     * Both ratios arrive as fractions, such as 0.7143 and 1.0 in the sample, not percentages.
     */
    public double allavgratio;
    public double myratio;
    public int retcode;
}
