/*
 * Holds one page of coupons with paging flags and one CouponItem per coupon. CouponItem can render
 * its discount level as a string with one decimal place.
 */
package edu.evbetra.parents.model;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.List;

public class CouponInfo {


    public static class CouponItem implements Serializable {

        public int minimum;
        public String expired_time;
        public String desc;
        public int status;
        public int id;
        public int coupon_type;
        public int discount_level;          // 优惠券折扣level
        public int value;

        /**
         * Divides discount_level by ten, so 85 becomes "8.5". Any result under 0.01, which covers
         * 0 and every negative level, is shown as "10.0".
         */
        public String getDiscount(){
            float discounts = discount_level / 10.f;
            if(discounts < 0.01){
                discounts= 10.f;
            }
            DecimalFormat df = new DecimalFormat("0.0");
            return df.format(discounts);
        }
}

    public int courrent_page;
    public boolean has_provious;
    public boolean has_next;
    public String msg;
    public int retcode;
    public List<CouponItem> data;

}
