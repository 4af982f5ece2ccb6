/*
 * Request for the list_product_type action with is_book defaulting to 1; equality here also
 * compares BaseInput's fields, since callSuper is true.
 */
package edu.evbetra.mall.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

@Getter
@Setter
@Accessors(chain = true)
@NoArgsConstructor
@ToString
@EqualsAndHashCode(callSuper = true)
public class ListProductTypeInput extends BaseInput {
    private String action = "list_product_type";
    private Integer is_book = 1;
}
