package edu.evbetra.parents.model;

import java.util.List;

/**
 * TaskDetailInfoOutput binds this with Gson by field name, so renaming a field loses its value.
 */
public class UniversalResult {

    /**
     * sgttaglist : []
     * name :
     * tags : null
     * requireprocess : []
     * answer : [{"qtype":12,"subcontent":{"correct":[""],"title":"如图所示，小王站在岸边，与小王隔河相望的是小张，小王能观察到小张吗？若能，请在图中画出观察范围，并说明理由。","opts":[""]},"num":1}]
     * is_published : true
     * teachervisible : false
     * subjectid : 26
     * qtype :
     * id : 34
     * result : null
     * level : 2
     * videourl :
     * type : 6
     * listenurl : null
     * content : 如图所示，小王站在岸边，与小王隔河相望的是小张，小王能观察到小张吗？若能，请在图中画出观察范围，并说明理由。
     * explanation :
     */

    public Object qtype;
    public Object result;
    public int level;
    public Object listenurl;
    public long subjectid;
    public String videourl;
    /**
     * createUniversalQuestion turns this into its decimal text.
     */
    public int type;
    public String content;
    public String explanation;
    public Object tags;
    public boolean is_published;
    public boolean teachervisible;
    public String name;
    public int id;
    public List<Double> requireprocess;
    public List<?> sgttaglist;
    /**
     * qtype : 12
     * subcontent : {"correct":[""],"title":"如图所示，小王站在岸边，与小王隔河相望的是小张，小王能观察到小张吗？若能，请在图中画出观察范围，并说明理由。","opts":[""]}
     * num : 1
     */
    public List<SubAnswer> answer;
}
