/*
 * Field-only reply model: retcode and msg, plus a data wrapper that holds a list of weak points,
 * each with an id, a knowledge id and name, and a wrongcounter.
 */
package edu.evbetra.parents.model;

import java.util.List;

public class LeakInfo {
    public String msg;
    public int retcode;
    public Data data;

    public static class Data {
        public List<LeakPoint> weakpoints;
    }

    public static class LeakPoint {
        public long id;
        public String knowledgeid;
        public String knowledgename;
        public int wrongcounter;

    }
}
