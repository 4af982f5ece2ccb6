/*
 * Response holder with status, message, an int id and the comment content.
 */
package edu.evbetra.parents.model;

public class SendCommentInfo {
    public String msg;
    public String content;
    public int id;
    public int retcode;
}
