/*
 * Holds a course's resource list. Lombok supplies accessors, and setters return this for chaining.
 */
package edu.evbetra.mall.api.output;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 课程信息：课程包里的资源列表。
 */
@Data
@Accessors(chain = true)
public class CourseInfo implements Serializable {
    private List<CourseResourceItem> resource_list;
}
