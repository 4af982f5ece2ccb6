/*
 * A plain pair of title and content strings; it does not implement Serializable.
 */
package edu.evbetra.parents.model.common;

public class Knowledge {
    public String title;
    public String content;
}
