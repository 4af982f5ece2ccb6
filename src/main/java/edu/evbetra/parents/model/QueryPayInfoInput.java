/*
 * Builds the "purchase" request map: cid, productid, ppi and paytype always go as decimal strings,
 * and "discount" is fixed at "1".
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class QueryPayInfoInput {
    public long cid;
    public int productid;
    public int ppi;
    public int paytype;
    public int coupon_id;
    public int check_price;

    public Map toMap() {
        HashMap map = new HashMap();
        map.put("action", "purchase");
        map.put("cid", String.valueOf(cid));
        map.put("productid", String.valueOf(productid));
        map.put("ppi", String.valueOf(ppi));
        map.put("paytype", String.valueOf(paytype));
        map.put("discount", "1");
        // coupon_id and check_price are sent only when positive; 0, the field default, or a
        // negative value leaves the key out of the map.
        if(coupon_id > 0){
            map.put("coupon_id",String.valueOf(coupon_id));
        }
        if(check_price >0){
            map.put("check_price",String.valueOf(check_price));
        }
        return map;
    }
}
