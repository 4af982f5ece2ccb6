/*
 * Holds one serializable entry with a text, a count, a string id, a parent string and a level.
 */
package edu.evbetra.parents.model;

import java.io.Serializable;

public class Content implements Serializable{

    public int count;
    public String text;
    public String id;
    public String parent;
    public int level;
}
