/*
 * Marks an entity as a Bean keyed by String, adding no members.
 */
package edu.evbetra.student.module.main.entity;

import edu.evbetra.base.Bean;

public interface IdAndName extends Bean<String> {
}
