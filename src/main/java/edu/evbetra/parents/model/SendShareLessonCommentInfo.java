/*
 * Response to a shared lesson comment, carrying status, message, an int id and the content.
 */
package edu.evbetra.parents.model;

public class SendShareLessonCommentInfo {
    public int retcode;
    public String msg;
    public int id;
    public String content;
}
