/*
 * Serializable resource entry with Lombok-generated accessors; its setters return the object
 * itself so calls can be chained.
 */
package edu.evbetra.mall.api.output;

import java.io.Serializable;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 默认生成的共有方法
 */

@Data
@Accessors(chain = true)
public class CourseResourceItem implements Serializable {
	private int id;
	private Object makeup;
	private Object page_num;
	private String name;
}
