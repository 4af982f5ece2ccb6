/*
 * Response model: a need_confirm flag with retcode and msg.
 */
package edu.evbetra.parents.model;

public class WaitCheckTaskInfo {

    /**
     * need_confirm : true
     * msg :
     * retcode : 0
     */

    public boolean need_confirm;
    public String msg;
    public int retcode;
}
