/*
 * Holds one order record whose fields are filled by name from serialized data. getImg derives an
 * image address from the JSON text kept in product__content. Lombok supplies getters, chaining
 * setters and toString, and getImg also appears as an img property to code that reads getters.
 */
package edu.evbetra.mall.api.output;

import com.google.gson.Gson;

import java.util.Map;

import lombok.Data;
import lombok.ToString;
import lombok.experimental.Accessors;

@Data
@ToString
@Accessors(chain = true)
public class OrderItem {
    /**
     * Double underscores stay in field names because Gson matches JSON keys to field names by
     * default.
     */
    private String product__content;
    private int product__resource_id;
    private String tradeno_yijiao;
    private int user_id;
    private int product_id;
    private String user__username;
    private String school_name;
    private int product__producttype;
    private int paymenttype;
    private String paiddatetime;
    private String total_fee;
    private String product__name;
    private String tradeno_paychannel;
    private String user__last_name;
    private int quantity;
    private int order_status;

    private String express_code;
    private String express__name;

    private int integral;

    /**
     * 获取订单里面的图片
     */
    public String getImg() {
        // product__content must hold a JSON object string; a null or empty value yields an
        // empty string.
        Map<String, Object> mapData = new Gson().fromJson(product__content, Map.class);
        // A missing key gives null and so the empty string; a non-string value, such as a list, is
        // returned in its toString form.
        Object imgUrl = mapData == null ? null : mapData.get("images_url");
        if (imgUrl != null) {
            return imgUrl.toString();
        } else {
            return "";
        }
    }
}
