/*
 * CartInfo loader whose load and save come entirely from BaseResourceLoader.
 */
package edu.evbetra.mall.api;

import edu.evbetra.base.BaseResourceLoader;
import edu.evbetra.mall.context.CartInfo;

public class CartLoader extends BaseResourceLoader<CartInfo> implements CartApi{
}
