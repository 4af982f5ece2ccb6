/*
 * Holds the same four lists as BookInfo, but built from IdAndName entries.
 */
package edu.evbetra.parents.model;

import java.util.List;

public class BookInformation {
    public List<IdAndName> parts;
    public List<IdAndName> subjects;
    public List<IdAndName> grades;
    public List<IdAndName> versions;
}
