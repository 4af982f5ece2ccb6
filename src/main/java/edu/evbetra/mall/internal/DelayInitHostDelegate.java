/*
 * Implements HostDelegate by asking a stored supplier for each value at the moment a getter is
 * called, so the host can plug in suppliers early and have them read current data later. Each
 * setter stores one supplier and returns this for chaining. Every supplier must be set before its
 * getter runs, because a getter dereferences its field directly. The two list getters wrap the
 * supplied Iterable in an Observable that emits its elements in iteration order and then
 * completes.
 */
package edu.evbetra.mall.internal;

import edu.evbetra.base.Router;
import edu.evbetra.callback.ValueSupplier;
import edu.evbetra.mall.HostDelegate;
import edu.evbetra.mall.context.UserInfo;
import edu.evbetra.student.module.main.entity.IdAndName;

import io.reactivex.Observable;

public class DelayInitHostDelegate implements HostDelegate {
    private ValueSupplier<Iterable<? extends IdAndName>> proxyUserSupplier;
    private ValueSupplier<Router> routerSupplier;
    private ValueSupplier<String> shipPhoneNumberSupplier;
    private ValueSupplier<Iterable<? extends IdAndName>> subjectSupplier;
    private ValueSupplier<UserInfo> userInfoSupplier;

    @Override
    public <T extends IdAndName> Observable<T> getProxyUsers() {
        // The raw Observable cast lets the caller choose T without any check, so elements that are
        // not a T fail only where they are used as one.
        return (Observable) Observable.fromIterable(proxyUserSupplier.get());
    }

    @Override
    public Router getRouter() {
        return routerSupplier.get();
    }

    @Override
    public String getShipPhoneNumber() {
        return shipPhoneNumberSupplier.get();
    }

    @Override
    public <T extends IdAndName> Observable<T> getSubjectItems() {
        return (Observable) Observable.fromIterable(subjectSupplier.get());
    }

    @Override
    public UserInfo getUserInfo() {
        return userInfoSupplier.get();
    }

    public DelayInitHostDelegate setProxyUserSupplier(ValueSupplier<Iterable<? extends IdAndName>> proxyUserSupplier) {
        this.proxyUserSupplier = proxyUserSupplier;
        return this;
    }

    public DelayInitHostDelegate setRouterSupplier(ValueSupplier<Router> routerSupplier) {
        this.routerSupplier = routerSupplier;
        return this;
    }

    public DelayInitHostDelegate setShipPhoneNumberSupplier(ValueSupplier<String> shipPhoneNumberSupplier) {
        this.shipPhoneNumberSupplier = shipPhoneNumberSupplier;
        return this;
    }

    public DelayInitHostDelegate setSubjectSupplier(ValueSupplier<Iterable<? extends IdAndName>> subjectSupplier) {
        this.subjectSupplier = subjectSupplier;
        return this;
    }

    public DelayInitHostDelegate setUserInfoSupplier(ValueSupplier<UserInfo> userInfoSupplier) {
        this.userInfoSupplier = userInfoSupplier;
        return this;
    }
}
