/*
 * Holds correct and uncorrect counts, a rank number, and a list of students with their counts and
 * ranks in received order.
 */
package edu.evbetra.parents.model;

import java.util.List;

public class ErrorQuestionReportInfo {

    public String msg;
    public int correct_num;
    public int retcode;
    public int uncorrect_num;
    public int rank_num;
    public List<ErrorQuestionReportItem> uncorrect_num_list_sorted;

    public static class ErrorQuestionReportItem {
        public int num;
        public int rank;
        public String student_name;
    }
}
