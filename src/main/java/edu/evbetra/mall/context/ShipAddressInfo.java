/*
 * Serializable, chainable snapshot of a shipping address, built by copying fields from a
 * LocationAddress and keeping only the address node's id rather than the node itself.
 */
package edu.evbetra.mall.context;

import java.io.Serializable;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class ShipAddressInfo implements Serializable {

  private long addressNodeId;
  private String address;
  private String targetShipName;
  private String targetShiphoneNubmer;

  /**
   * The location address must have a non-null address node, since its id is read directly.
   */
  public ShipAddressInfo(LocationAddress locationAddress) {
    this.address = locationAddress.getAddress();
    this.addressNodeId = locationAddress.getAddressNode().getId();
    this.targetShipName = locationAddress.getTargetShipName();
    this.targetShiphoneNubmer = locationAddress.getTargetShiphoneNubmer();
  }
}
