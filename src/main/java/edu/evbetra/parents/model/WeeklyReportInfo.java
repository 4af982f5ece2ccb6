/*
 * Response model for weekly reports: retcode, msg, paging fields and a list of ReportItem entries,
 * each with start and end date strings, a week number and a read flag.
 */
package edu.evbetra.parents.model;

import java.util.List;

public class WeeklyReportInfo {


    /**
     * retcode : 0
     * msg :
     * data : [{"total_page":2,"current_page":1,"data":[{"id":2,"week_start":"2018-03-05","week_end":"2018-03-11","week_num":1,"has_read":false},{"id":1,"week_start":"2018-02-26","week_end":"2018-03-04","week_num":0,"has_read":true}]}]
     */

    public int retcode;
    public String msg;
    public int total_page;
    public int current_page;
    public List<ReportItem> data;

    public static class ReportItem {
        /**
         * id : 2, week_start":"2018-03-05","week_end":"2018-03-11","week_num":1,"has_read":false
         */
        public long id;
        /**
         * Date strings in year-month-day form; nothing here parses them.
         */
        public String week_start;
        public String week_end;
        public int week_num;
        public boolean has_read;

    }
}
