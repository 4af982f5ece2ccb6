/*
 * Contract through which mall code asks its host for a router, user info and a ship phone number,
 * plus observable streams of id-and-name items for subjects and proxy users.
 */
package edu.evbetra.mall;

import edu.evbetra.base.Router;
import edu.evbetra.mall.context.UserInfo;
import edu.evbetra.student.module.main.entity.IdAndName;

import io.reactivex.Observable;

public interface HostDelegate {
    Router getRouter();

    UserInfo getUserInfo();

    String getShipPhoneNumber();

    <T extends IdAndName> Observable<T> getSubjectItems();

    <T extends IdAndName> Observable<T> getProxyUsers();

}
