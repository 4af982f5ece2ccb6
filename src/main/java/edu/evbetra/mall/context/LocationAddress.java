/*
 * Shipping location and recipient details, set through setters that return this so calls can be
 * chained.
 */
package edu.evbetra.mall.context;

import edu.evbetra.address.Node;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * Equality and toString cover all four fields, including the node.
 */
@EqualsAndHashCode
@ToString
public class LocationAddress {
    @Getter
    private Node addressNode;
    @Getter
    private String address;
    @Getter
    private String targetShipName;
    @Getter
    private String targetShiphoneNubmer;

    /**
     * Returning this lets calls chain, as in setAddress(...).setAddressNode(...).
     */
    public LocationAddress setAddressNode(Node addressNode) {
        this.addressNode = addressNode;
        return this;
    }

    public LocationAddress setAddress(String address) {
        this.address = address;
        return this;
    }

    public LocationAddress setTargetShipName(String targetShipName) {
        this.targetShipName = targetShipName;
        return this;
    }

    public LocationAddress setTargetShiphoneNubmer(String targetShiphoneNubmer) {
        this.targetShiphoneNubmer = targetShiphoneNubmer;
        return this;
    }
}
