package edu.evbetra.base;

import edu.evbetra.student.module.main.entity.IdAndName;

import lombok.Data;

/**
 * A plain id and name pair.
 */
@Data
public class DefaultIdAndName implements IdAndName {
    private String id;
    private String name;
}
