/*
 * Field-only reply model with one Item per order, carrying product, user, school, payment, express
 * and trade-number fields.
 */
package edu.evbetra.parents.model;

import java.util.List;

public class OrderListInfo {

    public String msg;
    public int retcode;
    public List<Item> orders;

    public static class Item {
        public int product_id;
        public String school_name;
        public int express;
        public String user__last_name;
        public String paiddatetime;
        public int product__producttype;
        public int order_status;
        public String tradeno_paychannel;
        /**
         * total_fee is held as a string, while quantity and the status codes are ints.
         */
        public String total_fee;
        public String avatar;
        public int user_id;
        public String tradeno_yijiao;
        public int quantity;
        public int paymenttype;
        public String express_code;
        public String product__name;
        public String user__username;
    }
}
