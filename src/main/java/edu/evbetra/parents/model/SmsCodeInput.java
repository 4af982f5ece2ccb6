/*
 * Plain holder of three string fields that toMap copies into a new raw map, each under its own
 * field name.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class SmsCodeInput {

    public String target;    // 手机号

    public String sign;      // 图片验证码加密后的答案

    public String stype;

    /**
     * Unset fields go in as null values, which HashMap accepts.
     */
    public Map toMap() {
        Map map = new HashMap();

        map.put("target", target);
        map.put("sign", sign);
        map.put("stype", stype);

        return map;
    }
}
