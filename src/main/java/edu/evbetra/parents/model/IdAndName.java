/*
 * A Serializable pair of a string id and a name.
 */
package edu.evbetra.parents.model;

import java.io.Serializable;

public class IdAndName implements Serializable {
    public String id;
    public String name;
}
