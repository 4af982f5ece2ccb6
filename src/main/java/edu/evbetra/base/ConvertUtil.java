/*
 * Static conversion helpers: a pass-through identity, and a copy of any IdAndName into a new
 * DefaultIdAndName.
 */
package edu.evbetra.base;

import edu.evbetra.student.module.main.entity.IdAndName;

public final class ConvertUtil {

    private ConvertUtil() {
    }

    public static <T> T identity(T value) {
        return value;
    }

    /**
     * Only id and name are copied into the new object.
     */
    public static IdAndName convertToIdAndName(IdAndName value) {
        DefaultIdAndName idAndName = new DefaultIdAndName();
        idAndName.setId(value.getId());
        idAndName.setName(value.getName());
        return idAndName;
    }
}
