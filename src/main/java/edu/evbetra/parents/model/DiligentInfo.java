/*
 * Holds student and parent integral values, their total, a rank number, and a list giving each
 * student's total, rank, name and avatar.
 */
package edu.evbetra.parents.model;

import java.util.List;

public class DiligentInfo {

    public String msg;
    public int retcode;
    public int student_integral;
    public int parent_integral;
    public int integral_total;
    public int rank_num;

    public List<OneStudentIntegral> result_list;

    public static class OneStudentIntegral {
        public int total;
        public int student;
        public int rank;
        public String student_avatar;
        public String student_name;
    }
}
