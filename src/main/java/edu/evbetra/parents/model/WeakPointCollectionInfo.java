/*
 * Response model for collected weak points: paging counts, a list of weak items (the sample sorts
 * them by count, highest first), grade options and access flags.
 */
package edu.evbetra.parents.model;

import java.util.List;

public class WeakPointCollectionInfo {

    /**
     * couldview : 0
     * order_weak : [{"count":17,"id":"2795","name":"任意角"},{"count":16,"id":"2359","name":"椭圆"},{"count":16,"id":"2615","name":"三角函数及其应用"}]
     * page_count : 68
     * weak_count : 717
     * msg :
     * couldtry : 1
     * retcode : 0
     * grade_list : [{"name":"数学3","id":1}]
     */

    public int couldview;
    public int couldtry;
    public String msg;
    public int retcode;
    public int page_count;
    public int weak_count;
    public List<WeakItem> order_weak;
    public List<GradeItem> grade_list;

    public static class WeakItem {
        public int count;
        public String id;
        public String name;
    }

    public static class GradeItem {
        public int id;
        public String name;

        /**
         * Returns name, so widgets that show an item's toString, such as an ArrayAdapter list,
         * display the grade name.
         */
        @Override
        public String toString() {
            return name;
        }
    }
}
