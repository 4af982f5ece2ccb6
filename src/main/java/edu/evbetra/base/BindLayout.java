/*
 * Runtime-retained class annotation whose layout id BindActivity and BindFragment read
 * reflectively; defaults to 0.
 */
package edu.evbetra.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.TYPE)
public @interface BindLayout {
    int value() default 0;
}
