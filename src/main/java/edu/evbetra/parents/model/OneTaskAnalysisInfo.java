/*
 * Field-only model of a task analysis reply: ratios, times and rank, a diagnosis text, a list of
 * ordered weak items, and score_info, which groups users into four ratio bands.
 */
package edu.evbetra.parents.model;

import edu.evbetra.library.model.WeakItem;

import java.util.List;

public class OneTaskAnalysisInfo {

    public String msg;
    public int retcode;
    public int task_num;
    public double avg_ratio;

    /**
     * avg_time is a float, while time and best_time are doubles.
     */
    public float avg_time;

    public double max_ratio;
    public int couldview;
    public int couldtry;
    public String diagnosis;
    public double ratio;
    public List<WeakItem> order_weak;
    public ScoreInfo score_info;

    public double time;
    public double best_time;
    public int rank;


    /**
     * Holds four user lists (bad, good, pass and excellent). The band limits are not defined in
     * this class.
     */
    public static class ScoreInfo {
        public List<UserItem> bad_ratio_user;
        public List<UserItem> good_ratio_user;
        public List<UserItem> pass_ratio_user;
        public List<UserItem> excellent_ratio_user;
    }

    public static class UserItem {
        public int user_id;
        public String name;
        public String avatar;
        public double ratio;
    }
}
