package edu.evbetra.recyclerview;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * lastId的提供者
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface IdProvider {
    /**
     * 表示response的属性的类型，用于在属性上生成
     * <pre>
     * {@code IdProvider(type=long.class)}
     * private long lastId;
     * </pre>
     * or <pre>
     * {@code IdProvider(type=String.class)}
     *  private String lastId;
     * </pre>
     */
    Class type() default long.class;
}
