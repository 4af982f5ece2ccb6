/*
 * Builds the product lookup parameter map from product_id, always sent as a decimal string.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class GetProductInput {
    public int product_id;

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "get_product");
        map.put("product_id", String.valueOf(product_id));
        return map;
    }

}
