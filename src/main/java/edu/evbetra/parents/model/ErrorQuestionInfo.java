/*
 * Holds a student's wrong-question summary per subject: avatar, subject name and id, total error
 * count, and a FailedQuestion block.
 */
package edu.evbetra.parents.model;

import java.util.List;

public class ErrorQuestionInfo {

    public String msg;
    public int retcode;

    public List<StudentErrorQuestion> data;


    public static class StudentErrorQuestion {

        public String avatar;

        public FailedQuestion failedquestions;
        public int total_error_num;
        public String subjectname;
        public long subjectid;
    }

    public static class FailedQuestion {
        public int uncorrect_num;
        /**
         * corrected and uncorrect are strings, while the counts beside them are ints.
         */
        public String corrected;
        public int total_num;
        public int correct_num;
        public String uncorrect;
    }
}
