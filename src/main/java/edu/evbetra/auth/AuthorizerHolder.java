/*
 * Process-wide Authorizer slot; until setAuthorizer stores one, getAuthorizer throws
 * NullPointerException with "prepare first".
 */
package edu.evbetra.auth;

import java.util.Objects;

public abstract class AuthorizerHolder {

    private static volatile  Authorizer authorizer;

    public static Authorizer getAuthorizer() {
        Objects.requireNonNull(authorizer,"prepare first");
        return authorizer;
    }

    public static void setAuthorizer(Authorizer authorizer) {
        AuthorizerHolder.authorizer = authorizer;
    }
}
