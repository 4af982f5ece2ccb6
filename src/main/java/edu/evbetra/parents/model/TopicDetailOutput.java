/*
 * Response model for one topic: retcode and msg, a user_auth map of permission flags, and a Data
 * block with the topic's names and raw lists.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;

public class TopicDetailOutput {

    /**
     * user_auth : {"actcomputeauth":0,"actsubmituserauth":0,"actusersubjectauth":0,"actcorrectauth":0,"actquerymydataauth":0,"actaddcollectionauth":0,"actquerysurveyauth":0,"actviewvideoauth":1,"actqueryweakpointauth":0,"accountbase":0,"actsubmitusersubjectauth":0,"actattendclassauth":0,"couldtry":0,"actpassuserauth":0,"actaccounttransferauth":0,"couldview":1,"actviewresourceauth":1}
     * data : {"subject__is_on":true,"id":3,"knowledgelist":"","topic_name":"知识点3","subject__name":"科目名称2","questionlist":"","videoobjlist":"{\"video_url\": []}"}
     * msg :
     * retcode : 0
     */

    public HashMap<String,Integer> user_auth;
    public Data data;
    public String msg;
    public int retcode;

    public static class Data {
        /**
         * subject__is_on : true
         * id : 3
         * knowledgelist :
         * topic_name : 知识点3
         * subject__name : 科目名称2
         * questionlist :
         * videoobjlist : {"video_url": []}
         */

        public boolean subject__is_on;
        /**
         * Boxed, so it can be null.
         */
        public Long id;
        public String knowledgelist;
        public String topic_name;
        public String subject__name;
        public String questionlist;
        /**
         * Holds JSON as text, such as {"video_url": []}, which needs a second parse.
         */
        public String videoobjlist;
    }
}
