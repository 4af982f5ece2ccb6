/*
 * Serializable Realm value of two ids; Lombok supplies the constructors, accessors and equals.
 */
package edu.evbetra.auth.internal;

import edu.evbetra.auth.Realm;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DefaultRealm implements Realm,Serializable {

    private long realmType;

    private long realmId;

    /**
     * Copies any Realm: firstId goes to realmType and secondId to realmId, matching the getters.
     */
    public static Realm copyOf(Realm realm) {
        return new DefaultRealm(realm.getFirstId(), realm.getSecondId());
    }

    @Override
    public long getFirstId() {
        return realmType;
    }

    @Override
    public long getSecondId() {
        return realmId;
    }
}
