/*
 * A non-empty value replaces the field name as the key in BaseInput.toMap, and included set to
 * false leaves the field out of the map.
 */
package edu.evbetra.student.module.main.api.input;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 输入对象Input字段注解
 */

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Name {

    String value() default "";

    // 指定为false，将不输出到请求参数中
    boolean included() default true;
}
