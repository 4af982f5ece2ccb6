/*
 * Field-only model of a reply with retcode, msg and a list of integral records, each carrying
 * create_time, id, num and type.
 */
package edu.evbetra.parents.model;

import java.util.List;

public class IntegralDetailInfo {
    public String msg;
    public int retcode;
    public List<OneIntegral> records_list;
    public static class OneIntegral{
        public String create_time;
        public int id;
        public int num;
        public int type;
    }
}
