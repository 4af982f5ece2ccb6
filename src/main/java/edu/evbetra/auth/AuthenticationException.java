/*
 * Unchecked exception raised, for example, for an unsupported lifecycle owner.
 */
package edu.evbetra.auth;

public class AuthenticationException extends RuntimeException {

    private Realm realm;

    public AuthenticationException() {
    }

    public AuthenticationException(String message) {
        super(message);
    }

}
