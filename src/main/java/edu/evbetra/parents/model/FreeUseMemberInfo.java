/*
 * Holds msg, retcode and a Data part with an end date string and a trial day count.
 */
package edu.evbetra.parents.model;

public class FreeUseMemberInfo {

    public String msg;
    public int retcode;
    public Data data;

    public static class Data {
        public String effectiveenddate;
        public int trialdays;
    }
}
