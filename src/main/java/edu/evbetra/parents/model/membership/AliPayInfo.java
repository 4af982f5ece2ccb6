/*
 * Membership order reply read through plain getters and setters. Which fields are filled depends
 * on the call, so null means that part was not returned. WeiXinInfo groups the values needed to
 * start a WeChat payment.
 */
package edu.evbetra.parents.model.membership;

/**
 * 购买会员的下单结果。check_price 时只带回价格 price；支付宝下单带回订单串 params，
 * 微信下单带回 wechat_params；tradeno_yijiao 为本方订单号。
 */
public class AliPayInfo {

    private int retcode;
    /**
     * Kept as text exactly as the server sends it; no numeric parsing happens here.
     */
    private String price;
    /**
     * The order string for the Alipay SDK. The SDK's result string is what PayResult parses.
     */
    private String params;
    /**
     * This system's own trade number, kept as a string.
     */
    private String tradeno_yijiao;
    /**
     * Null unless the order was placed for WeChat pay.
     */
    private WeiXinInfo wechat_params;

    public int getRetcode() {
        return retcode;
    }

    public void setRetcode(int retcode) {
        this.retcode = retcode;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getTradeno_yijiao() {
        return tradeno_yijiao;
    }

    public void setTradeno_yijiao(String tradeno_yijiao) {
        this.tradeno_yijiao = tradeno_yijiao;
    }

    public WeiXinInfo getWechat_params() {
        return wechat_params;
    }

    public void setWechat_params(WeiXinInfo wechat_params) {
        this.wechat_params = wechat_params;
    }

    /**
     * 调起微信支付所需的参数。
     */
    public static class WeiXinInfo {
        private String appid;
        private String partnerid;
        private String prepayid;
        private String noncestr;
        /**
         * A string, so any number format is left as the server sent it.
         */
        private String timestamp;
        /**
         * Getter and setter use the name packageValue.
         */
        private String packageValue;
        /**
         * The signature is received as given; no signing or checking happens in this class.
         */
        private String sign;

        public String getAppid() {
            return appid;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public void setPartnerid(String partnerid) {
            this.partnerid = partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public void setPrepayid(String prepayid) {
            this.prepayid = prepayid;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public void setNoncestr(String noncestr) {
            this.noncestr = noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public String getPackageValue() {
            return packageValue;
        }

        public void setPackageValue(String packageValue) {
            this.packageValue = packageValue;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }
    }
}
