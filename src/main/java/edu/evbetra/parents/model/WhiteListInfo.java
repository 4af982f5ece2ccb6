/*
 * Response model for a phone white list: each WhitePhone has a number, a name and a relation.
 */
package edu.evbetra.parents.model;

import java.util.List;

public class WhiteListInfo {

    /**
     * msg :
     * retcode : 0
     */

    public String msg;
    public int retcode;
    public List<WhitePhone> phone_white_list;

    public static class WhitePhone {
        /**
         * name :
         * relation : 父亲
         */

        public long number;
        public String name;
        public String relation;
    }
}
