/*
 * Collects suppliers for the router, user info, ship phone number, subject items and proxy users,
 * then hands them to a DelayInitHostDelegate without calling any of them. Each setter stores one
 * supplier and returns the builder so calls chain. Setters can run in any order, but build() must
 * follow the four suppliers it checks. The getters return whatever was stored, or null if nothing
 * was set.
 */
package edu.evbetra.mall;

import edu.evbetra.base.Builder;
import edu.evbetra.base.Objects;
import edu.evbetra.base.Router;
import edu.evbetra.callback.ValueSupplier;
import edu.evbetra.mall.context.UserInfo;
import edu.evbetra.mall.internal.DelayInitHostDelegate;
import edu.evbetra.student.module.main.entity.IdAndName;

public class HostDelegateBuilder implements Builder<HostDelegate> {

    /**
     * The only supplier build() does not check, so it can reach DelayInitHostDelegate as null.
     */
    private ValueSupplier<Router> routerSupplier;
    private ValueSupplier<UserInfo> userInfoSupplier;
    private ValueSupplier<String> shipPhoneNumberSupplier;
    private ValueSupplier<Iterable<? extends IdAndName>> subjectSupplier;
    private ValueSupplier<Iterable<? extends IdAndName>> proxyUserSupplier;

    public HostDelegateBuilder setProxyUserSupplier(ValueSupplier<Iterable<? extends IdAndName>> proxyUserSupplier) {
        this.proxyUserSupplier = proxyUserSupplier;
        return this;
    }

    public HostDelegateBuilder setUserInfoSupplier(ValueSupplier<UserInfo> userInfoSupplier) {
        this.userInfoSupplier = userInfoSupplier;
        return this;
    }

    public HostDelegateBuilder setShipPhoneNumberSupplier(ValueSupplier<String> shipPhoneNumberSupplier) {
        this.shipPhoneNumberSupplier = shipPhoneNumberSupplier;
        return this;
    }

    public HostDelegateBuilder setSubjectSupplier(ValueSupplier<Iterable<? extends IdAndName>> subjectSupplier) {
        this.subjectSupplier = subjectSupplier;
        return this;
    }

    public HostDelegateBuilder setRouterSupplier(ValueSupplier<Router> routerSupplier) {
        this.routerSupplier = routerSupplier;
        return this;
    }

    @Override
    public HostDelegate build() {
        // Subject, proxy user, ship phone number and user info suppliers each go through
        // requireNonNull with an empty message, so the check itself does not name which supplier
        // is missing.
        Objects.requireNonNull(subjectSupplier, "");
        Objects.requireNonNull(proxyUserSupplier, "");
        Objects.requireNonNull(shipPhoneNumberSupplier, "");
        Objects.requireNonNull(userInfoSupplier, "");

        // Each build() call creates a new delegate that holds the supplier objects set at that
        // moment. Setter calls made on this builder afterwards do not reach delegates already
        // built.
        return new DelayInitHostDelegate()
                .setProxyUserSupplier(proxyUserSupplier)
                .setShipPhoneNumberSupplier(shipPhoneNumberSupplier)
                .setSubjectSupplier(subjectSupplier)
                .setUserInfoSupplier(userInfoSupplier)
                .setRouterSupplier(routerSupplier);
    }

    public ValueSupplier<Iterable<? extends IdAndName>> getProxyUserSupplier() {
        return proxyUserSupplier;
    }

    public ValueSupplier<Router> getRouterSupplier() {
        return routerSupplier;
    }

    public ValueSupplier<UserInfo> getUserInfoSupplier() {
        return userInfoSupplier;
    }

    public ValueSupplier<String> getShipPhoneNumberSupplier() {
        return shipPhoneNumberSupplier;
    }

    public ValueSupplier<Iterable<? extends IdAndName>> getSubjectSupplier() {
        return subjectSupplier;
    }
}
