/*
 * Response to an article comment, carrying status, message, an int id and the content.
 */
package edu.evbetra.parents.model;

public class SendArticleCommentInfo {
    public int retcode;
    public String msg;
    public int id;
    public String content;

}
