/*
 * Field-only reply model whose data wraps a single message count.
 */
package edu.evbetra.parents.model;

public class MsgCountInfo {

    public Data data;
    public String msg;
    public int retcode;

    public static class Data {
        public int count;

    }
}
