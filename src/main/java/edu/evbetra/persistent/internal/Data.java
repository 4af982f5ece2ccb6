/*
 * Marker type for stored values, making them Serializable.
 */
package edu.evbetra.persistent.internal;

import java.io.Serializable;

public interface Data extends Serializable {
}
