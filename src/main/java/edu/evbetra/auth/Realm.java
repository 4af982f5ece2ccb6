/*
 * Serializable pair of long ids passed to an Authorizer.
 */
package edu.evbetra.auth;

import java.io.Serializable;

public interface Realm extends Serializable {
    long getFirstId();
    long getSecondId();
}
