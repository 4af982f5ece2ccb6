// Stand-in for the WeChat SDK's PayReq: the served class fails the JVM's bytecode verifier (see
// WXAPIFactory here). A WeChat pay request with the prepay fields the server hands out.
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;

    /** ConstantsAPI.COMMAND_PAY_BY_WX */
    @Override
    public int getType() {
        return 5;
    }

    @Override
    public boolean checkArgs() {
        return appId != null && partnerId != null && prepayId != null && nonceStr != null && timeStamp != null
                && packageValue != null && sign != null;
    }
}
