/*
 * Query key for address data, built from a UserInfo the same way as every UserQueryKey.
 */
package edu.evbetra.mall.context;

public class AddressQueryKey extends UserQueryKey {

    public AddressQueryKey(UserInfo userInfo) {
        super(userInfo);
    }
}
