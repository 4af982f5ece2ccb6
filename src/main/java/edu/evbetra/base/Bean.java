/*
 * Serializable entity exposing an id, BaseCrudRepository's map key, and a name.
 */
package edu.evbetra.base;

import java.io.Serializable;

public interface Bean<ID> extends Serializable{

    ID getId();

    String getName();
}
