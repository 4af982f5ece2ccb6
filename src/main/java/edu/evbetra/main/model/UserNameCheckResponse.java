package edu.evbetra.main.model;

/**
 * exist is 1 when the user name is taken, 0 when it is free.
 */
public class UserNameCheckResponse {
    public int retcode;
    public String msg;
    public int exist;
}
