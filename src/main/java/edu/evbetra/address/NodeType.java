/*
 * Levels of the address tree, from the root down to areas.
 */
package edu.evbetra.address;

import java.io.Serializable;

public enum NodeType implements Serializable{

    ROOT,PROVINCE,CITY,AREA,UNKNOW

}
