/*
 * Holds a reply with a return code, a message, and the int counts keepdays, currcoins and
 * pluscoins.
 */
package edu.evbetra.parents.model;

public class CheckInInfo {

    public String msg;
    public int retcode;
    public int keepdays;
    public int currcoins;
    public int pluscoins;
}
