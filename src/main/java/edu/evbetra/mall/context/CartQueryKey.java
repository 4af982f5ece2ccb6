/*
 * Query key for cart data, built from a UserInfo the same way as every UserQueryKey.
 */
package edu.evbetra.mall.context;

public class CartQueryKey extends UserQueryKey {

    public CartQueryKey(UserInfo userInfo) {
        super(userInfo);
    }
}
