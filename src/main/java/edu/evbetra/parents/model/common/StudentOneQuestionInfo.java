/*
 * Points to one question within a task by qid, taskId and list position, with its type, a ratio
 * and the linked wkps items.
 */
package edu.evbetra.parents.model.common;

import edu.evbetra.parents.model.TaskStudentQuestionInfo;

import java.io.Serializable;
import java.util.List;

public class StudentOneQuestionInfo implements Serializable {
    public long qid;
    public long taskId;
    public String type;
    public double ratio;
    public int position; //在题目列表中的位置
    public List<TaskStudentQuestionInfo.KnowledgeItem> wkps;
}
