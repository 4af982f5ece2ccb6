/*
 * Response type that adds an order id string to the fields inherited from BaseResponse.
 */
package edu.evbetra.payment.api.output;

import edu.evbetra.student.module.main.entity.BaseResponse;

public class PaymentResult extends BaseResponse {
    /**
     * 订单id
     */
    public String orderId;
}
