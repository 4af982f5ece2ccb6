/*
 * Plain holder pairing a count with a title, using public mutable fields.
 */
package edu.evbetra.parents.model.membership;

/**
 * Description: 一门学科收藏信息
 */
public class CollectionOneSubjectInfo {

     public int num;
     public String title;

}
