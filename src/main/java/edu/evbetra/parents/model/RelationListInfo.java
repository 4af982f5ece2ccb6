/*
 * Response with msg, retcode and a Data whose relations field is an untyped Object.
 */
package edu.evbetra.parents.model;

public class RelationListInfo {
    public String msg;

    public int retcode;

    public Data data;

    public static class Data {
        public Object relations;
    }

}
