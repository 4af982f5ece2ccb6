/*
 * Holds a date and time split into separate int parts, from year down to milliseconds.
 */
package edu.evbetra.parents.model;

public class DateTime {
    public int second,miliSecond;
    public int hour,minute;
    public int day,month,year;
}
