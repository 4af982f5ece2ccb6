package edu.evbetra.payment.api.input;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Order details of a multi-product purchase, serialized to JSON as the "detail" field.
 */
@Data
@Accessors(chain = true)
public class ProductDetail implements Serializable {
    /**
     * Field names become the JSON keys Gson writes, so renaming one changes the detail string.
     * Gson leaves null fields out.
     */
    private String price_package_index;
    private String address;
    private String phone;
    private String nickname;
    private String province_code;
    private String city_code;
    private String district_code;
    private String invite_code;
    private List<ProductUnit> order_detail = new ArrayList<>();
}
