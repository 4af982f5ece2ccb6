/*
 * Holds an order-creation response on top of BaseResponse: the payment order string params, the
 * wechat_params payment parameters and the app's own order number. Lombok generates the getters,
 * chaining setters, and equality that includes the superclass fields.
 */
package edu.evbetra.payment.api.output;

import edu.evbetra.student.module.main.entity.BaseResponse;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

/**
 * 下单结果：支付宝订单串 params，微信支付参数 wechat_params，本方订单号 tradeno_yijiao。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Accessors(chain = true)
public class PayInfo extends BaseResponse {
    private String params;
    private String tradeno_yijiao;
    private WeiXinInfo wechat_params;

    /**
     * 调起微信支付所需的参数。
     */
    @Data
    @Accessors(chain = true)
    public static class WeiXinInfo {
        private String appid;
        private String partnerid;
        private String prepayid;
        private String noncestr;
        private String timestamp;
        private String packageValue;
        private String sign;
    }
}
