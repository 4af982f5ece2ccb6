/*
 * Response model with retcode, msg and a content list; sample items carry a string id such as
 * "yj1.1" and a name.
 */
package edu.evbetra.parents.model;

import java.util.List;

public class TopicStructsOutput {

    /**
     * msg :
     * content : [{"id":"yj1.1","name":"（一）数感形成"},{"id":"yj1.2","name":"（二）符号意识提升"}]
     * retcode : 0
     */

    public String msg;
    public int retcode;
    public List<Content> content;
}
