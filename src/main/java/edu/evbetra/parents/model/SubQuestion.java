/*
 * Serializable read-only contract for one sub-question; createSubQuestion hands out ChangeQuestion
 * objects through it.
 */
package edu.evbetra.parents.model;

import java.io.Serializable;

public interface SubQuestion extends Serializable{
    String getTitle();//题干
    int getNum();//序号
    String getCtype();//h5的类别
    int getQtype();
}
