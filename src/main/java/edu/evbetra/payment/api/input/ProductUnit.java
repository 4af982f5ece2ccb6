/*
 * Holds one order line (productid, ppi, discount and count), which ProductDetail serializes as an
 * element of its order_detail list.
 */
package edu.evbetra.payment.api.input;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@NoArgsConstructor
@AllArgsConstructor
public class ProductUnit implements Serializable {
    private Integer productid;
    private Integer ppi;
    private Double discount;
    private Integer count;
}
