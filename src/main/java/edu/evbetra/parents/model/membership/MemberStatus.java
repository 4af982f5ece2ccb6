/*
 * Annotation type used only to group three int constants, 1, 2 and 3.
 */
package edu.evbetra.parents.model.membership;

public @interface MemberStatus {

    int OPEN = 1;
    int CLOSE = 2;
    int WAIT = 3;
}
