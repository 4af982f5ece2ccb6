/*
 * Wraps two ids in a DefaultRealm and passes it to the globally set Authorizer, so setAuthorizer
 * must run first.
 */
package edu.evbetra.auth;

import edu.evbetra.auth.internal.DefaultRealm;

public class Authenticator {

    public static boolean authenticate(long realmFirst, long realmSecond, AuthResult result){
        DefaultRealm realm = new DefaultRealm(realmFirst, realmSecond);

        Authorizer authorizer = AuthorizerHolder.getAuthorizer();
        return  authorizer.authorize(realm,result);
    }
}
