/*
 * Builds the trial parameter map from cid and productid, both always sent, so unset values go out
 * as "0".
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

//免费使用会员权益
public class FreeUseMemberInput {
    public long cid;//孩子id
    public int productid;//产品id

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "trial");
        map.put("cid", String.valueOf(cid));
        map.put("productid", String.valueOf(productid));
        return map;
    }
}
