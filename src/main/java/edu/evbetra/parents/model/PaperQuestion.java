/*
 * Serializable holder that pairs a question and sub question with their indexes, an id and a
 * ratio.
 */
package edu.evbetra.parents.model;

import java.io.Serializable;

public class PaperQuestion implements Serializable {
    public Question mQuestion;
    public SubQuestion mSubQuestion;
    public int subIndex;
    public int index;
    public long id;
    public double ratio;//正确率
    public boolean tcs;//该题是否被好友秒了
}
