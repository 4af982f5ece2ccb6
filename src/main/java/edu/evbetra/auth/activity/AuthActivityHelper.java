package edu.evbetra.auth.activity;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import edu.evbetra.auth.LifecycleUtils;
import edu.evbetra.auth.Realm;
import edu.evbetra.auth.internal.DefaultRealm;

public abstract class AuthActivityHelper {

    public static final String EXTRA_REALM = "EXTRA_REALM";

    /**
     * Whether this helper handles the given realm.
     */
    public abstract boolean canHandle(Realm realm);

    /**
     * Handles the realm from the given lifecycle owner's activity; true when it was handled.
     */
    public abstract boolean handle(Realm realm, LifecycleOwner lifeOwner);

    /**
     * Resolves the calling FragmentActivity through LifecycleUtils from the given parent.
     */
    protected FragmentActivity getCallingActivity(LifecycleOwner parent) {
        return LifecycleUtils.resolveActivity(parent);
    }

    /**
     * Stores a Serializable DefaultRealm copy under EXTRA_REALM, so the intent carries only the
     * two ids.
     */
    protected void putRealmData(Intent token, Realm realm) {
        token.putExtra(EXTRA_REALM, DefaultRealm.copyOf(realm));
    }
}
