/*
 * Cart storage contract that adds nothing beyond a CartInfo resource loader.
 */
package edu.evbetra.mall.api;

import edu.evbetra.base.ResourceLoader;
import edu.evbetra.mall.context.CartInfo;

public interface CartApi extends ResourceLoader<CartInfo> {

}
