package edu.evbetra.parents.adapter;

/**
 * Choice circles pass mode "choice" and status 0. Sub-question circles pass their type tag and
 * tcs.
 */
public interface QuestionClickListener {

    /**
     * 作业中的题目被点击了
     * @param mode 题目的分类法
     * @param id 题目的id
     * @param position 在该分类法下面，所有的位置
     * @param count 在该分类法下面，所有的数量
     * @param rate 答题结果的正确率
     * @param status 答题的状态
     */
    void onRateClick(String mode, long id, int position, int count, double rate, int status);
}
