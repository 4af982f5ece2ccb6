/*
 * Holds a reply whose data splits integer ids into two lists, inuseids and unuseids.
 */
package edu.evbetra.parents.model;

import java.util.List;

public class ChildMemberUsedInfo {

    public String msg;
    public int retcode;

    public Data data;

    public static class Data {
        public List<Integer> inuseids;
        public List<Integer> unuseids;
    }
}
