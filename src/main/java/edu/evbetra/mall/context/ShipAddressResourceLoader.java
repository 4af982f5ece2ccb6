/*
 * Resource loader specialised for ShipAddressInfo, adding nothing beyond the base loader.
 */
package edu.evbetra.mall.context;

import edu.evbetra.base.BaseResourceLoader;

public class ShipAddressResourceLoader extends BaseResourceLoader<ShipAddressInfo> {



}
