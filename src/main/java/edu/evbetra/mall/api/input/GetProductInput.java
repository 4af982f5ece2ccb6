/*
 * Request for the get_product action carrying one product id; the final action field gets no
 * setter.
 */
package edu.evbetra.mall.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class GetProductInput extends BaseInput {
    public final String action = "get_product";
    public Long product_id;
}
