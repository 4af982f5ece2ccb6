/*
 * Lombok data holder for a single-product purchase request. action defaults to "purchase", and the
 * other fields stay null until set.
 */
package edu.evbetra.payment.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import lombok.Data;

@Data
public class BuyProductInput extends BaseInput {
    private Integer productid;
    private Integer ppi;
    private Integer paytype;
    private Integer coupon_id;
    private Integer check_price;
    private String action = "purchase";
    private Integer discount;
}
