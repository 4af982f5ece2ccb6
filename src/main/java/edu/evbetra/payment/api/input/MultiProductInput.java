/*
 * Order request passed to Purchaser.buy. Lombok generates the accessors, and its setters return
 * this so calls can be chained. LifecyclePurchaser sends the whole object as form fields through
 * toMap and reads paytype to pick the payment channel.
 */
package edu.evbetra.payment.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class MultiProductInput extends BaseInput {
    private Integer check_price;
    private String detail;
    /**
     * Read as an int when the channel is chosen: 1 selects Alipay and 2 selects WeChat.
     */
    private Integer paytype;
    private Integer mweb;
    private String openid;
    private Integer payfrom;
    private String buyer_type;
    private String uid;

    public MultiProductInput() {
    }

    public MultiProductInput(Integer check_price, String detail, Integer paytype, Integer mweb, String openid,
                             Integer payfrom, String buyer_type, String uid) {
        this.check_price = check_price;
        this.detail = detail;
        this.paytype = paytype;
        this.mweb = mweb;
        this.openid = openid;
        this.payfrom = payfrom;
        this.buyer_type = buyer_type;
        this.uid = uid;
    }
}
