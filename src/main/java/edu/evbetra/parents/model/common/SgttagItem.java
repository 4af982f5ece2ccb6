/*
 * Holds only a gradeid behind a getter and setter, fewer fields than the nested Sgttaglist types.
 */
package edu.evbetra.parents.model.common;

import java.io.Serializable;

public class SgttagItem implements Serializable{

    private int gradeid;

    public void setGradeid(int gradeid) {
        this.gradeid = gradeid;
    }

    public int getGradeid() {
        return gradeid;
    }

}
