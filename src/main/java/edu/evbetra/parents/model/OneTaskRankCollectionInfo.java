/*
 * Field-only model of task counts and ratios, with one derived total of wrong answers.
 */
package edu.evbetra.parents.model;

public class OneTaskRankCollectionInfo {

    public int rank;
    public int reviseret_num;
    public int check_num;
    public int retcode;
    public int wrong_num;
    public int question_num;
    public int task_num;
    public int weak_num;
    public int correct_num;
    public int total_wrong_choice_num;
    public double avg_ratio;
    public double ratio;
    public String msg;
    public String description;
    /**
     * Adds the two counts, so reviseret_num 2 and wrong_num 3 give 5.
     */
    public int getWrongNum(){
        return reviseret_num + wrong_num;
    }
}
