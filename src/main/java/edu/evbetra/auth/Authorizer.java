/*
 * Pluggable check deciding whether a realm passes, given an AuthResult.
 */
package edu.evbetra.auth;

public interface Authorizer {

    boolean authorize(Realm realm, AuthResult result);

}
