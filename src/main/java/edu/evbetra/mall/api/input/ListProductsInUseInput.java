/*
 * Adds is_book to the BaseInput request. Setters return this for chaining, and equals ignores the
 * superclass fields because callSuper is false.
 */
package edu.evbetra.mall.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * 用户正在使用的商品。
 */
@Getter
@Setter
@Accessors(chain = true)
@NoArgsConstructor
@ToString
@EqualsAndHashCode(callSuper = false)
public class ListProductsInUseInput extends BaseInput {
    /**
     * An int that defaults to 0 when never set.
     */
    private int is_book;
}
