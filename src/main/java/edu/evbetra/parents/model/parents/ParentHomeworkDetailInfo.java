/*
 * Response for one student's homework detail, with a typed summary and result and loosely typed
 * Object fields for choices and blank fills.
 */
package edu.evbetra.parents.model.parents;

import edu.evbetra.parents.model.common.Lession;

import java.util.List;

public class ParentHomeworkDetailInfo {

    public Data data;
    public String msg;
    public int retcode;

    /**
     * Data and the other classes here are non-static inner classes, so each instance holds a
     * hidden reference to an enclosing ParentHomeworkDetailInfo and can only be created through
     * one.
     */
    public class Data {
        public Object choices;
        public long subjectid;
        public String summary;
        public PerQuestionItem summary_perquestion;
        public ResultItem result;
        public int total_wrong;
        public int total_correct;
        public Lession lessonobj;
        public Object blankfills;
    }

    public class ResultItem {
        /**
         * Nested lists of Object; element types are not fixed here, so readers must cast.
         */
        public List<List<Object>> choice;
        public int spendTime;
        public List<List<Object>> blankfill;
    }


    public class PerQuestionItem {
        public BlankfillItem blankfill;
        public Object choice;
    }


    public class BlankfillItem {

    }


    public class Lessonobj {
        public String desc;
        public String knowledgedesc;
        public String name;
        public String videoobjlist;
    }
}
