package edu.evbetra.stubserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for the app's backend servers (see stubs/server).
 * Records of contract sections 1.11 and 3: products (producttype 1 = subject membership, 4 =
 * course, 5 = goods) with their price packages, course types, and orders. Field names are the
 * keys of seed.json.
 */
public final class ShopModel {
    private ShopModel() {
    }

    public static class PricePackage {
        public String name;
        public int days;
        public double price;
        public double current_price;
        /** Shown as "n折"; 0 or 10 = no discount. */
        public double discount;
        /** Learning coins the package costs besides the money (mall). */
        public int integral;
    }

    public static class Product {
        public int id;
        /** "" for memberships: their name is the subject's name + "会员". */
        public String name = "";
        public int producttype;
        public long subject_id;
        /** A ProductType id (courses). */
        public int type_id;
        /** 1 on sale, 2 hidden. */
        public int status = 1;
        public String img = "";
        public String images_des = "";
        public String description = "";
        /** Days of the free trial a child may claim once; 0 = none. */
        public int trial_days;
        public int total_count;
        public int total_sold;
        public List<PricePackage> price_packages = new ArrayList<>();
    }

    /**
     * A coupon of a child (cuid). status 1 usable, 2 used, 3 expired; coupon_type 1 = discount
     * (discount_level 85 = pay 85%), else value yuan off; usable from a price of minimum.
     */
    public static class Coupon {
        public long id;
        public long cuid;
        public int status = 1;
        public int coupon_type;
        public int value;
        public int discount_level;
        public int minimum;
        /** yyyy-MM-dd'T'HH:mm:ss */
        public String expired_time;
        public String desc = "";
    }

    /** A course category of the mall (list_product_type). */
    public static class ProductType {
        public int id;
        public String name;
        public long up_subject_id;
        public int is_book = 1;
    }

    /**
     * One product line of an order; lines bought together share tradeno. paiddatetime "" = not
     * paid. order_status (shipping): 0 waiting, 1 shipped, 2 refused, 3 cancelled.
     */
    public static class Order {
        public long id;
        public String tradeno;
        public long pid;
        /** The child it is for (cuid), 0 if for the parent. */
        public long cuid;
        public int product_id;
        public int ppi;
        public int quantity = 1;
        public String total_fee;
        public int integral;
        public int paytype;
        public long coupon_id;
        public String create_time;
        public String paiddatetime = "";
        public String tradeno_paychannel = "";
        public int order_status;
        public String express_name = "";
        public String express_code = "";
        public String nickname = "";
        public String phone = "";
        public String address = "";
        /** The address picker's region codes the mall sends with the street address. */
        public String province_code = "";
        public String city_code = "";
        public String district_code = "";
    }
}
