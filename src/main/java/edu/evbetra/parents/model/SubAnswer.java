/*
 * Sub-part of a question's answer: qtype, position num, and a subcontent with title, options and
 * correct answers as strings.
 */
package edu.evbetra.parents.model;

import java.util.List;

public class SubAnswer {


    /**
     * subcontent : {"title":"如图所示，小王站在岸边，与小王隔河相望的是小张，小王能观察到小张吗？若能，请在图中画出观察范围，并说明理由。","opts":[""],"correct":[""]}
     * qtype : 12
     * num : 1
     */

    public int qtype;
    public int num;
    public SubcontentBean subcontent;

    public static class SubcontentBean {
        public String title;
        public List<String> opts;
        /**
         * For qtype 1, createUniversalQuestion rewrites these entries in place as whole numbers,
         * e.g. "2.0" to "2".
         */
        public List<String> correct;
    }
}
