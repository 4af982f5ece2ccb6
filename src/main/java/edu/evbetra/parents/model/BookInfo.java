/*
 * Groups four lists of id and name pairs for parts, subjects, grades and versions, with every id
 * kept as a string.
 */
package edu.evbetra.parents.model;

import java.util.List;

public class BookInfo {

    public List<BookIdVsName> parts;
    public List<BookIdVsName> subjects;
    public List<BookIdVsName> grades;
    public List<BookIdVsName> versions;


    public static class BookIdVsName {

        public String id;
        public String name;
    }

}
