/*
 * Response holding only a return code and a message.
 */
package edu.evbetra.parents.model.parents;

public class ParentsSubjectInfo {


    /**
     * retcode : 1
     * msg : 确认查看作业成功
     */

    public int retcode;
    public String msg;
}
