/*
 * Holds coupon notice entries whose content field is JSON text. Each call to
 * getCouponNoticeItemContent parses that text again into a CouponNoticeItemContent. The result has
 * a text string and an extra part with username, count, rank and coupon name. initCouponItemNotice
 * replaces the content before parsing.
 */
package edu.evbetra.parents.model;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponNoticeInfo {

    public String msg;
    public int retcode;
    public List<CouponNoticeItem> data;

    public static class CouponNoticeItem {
        public String createrrealname;
        public String content;
        public int createruser;
        public String createtime;
        public int id;
        public int rel_id;

        public void initCouponItemNotice(String initContent) {
            content = initContent;
        }

        /**
         * Never returns null. If content is null or empty, or is not a JSON object, the result has
         * both text and extra null. Otherwise both are filled.
         */
        public CouponNoticeItemContent getCouponNoticeItemContent() {
            CouponNoticeItemContent couponNoticeItemContent;
            if (TextUtils.isEmpty(content)) {
                couponNoticeItemContent = new CouponNoticeItemContent();
            } else {
                couponNoticeItemContent = new CouponNoticeItemContent();
                try {
                    JSONObject obj = new JSONObject(content);
                    couponNoticeItemContent.text = obj.optString("text");
                    couponNoticeItemContent.extra = new CouponNoticeItemContentExtra();
                    // A missing or non-object extra is replaced by an empty object, so the opt
                    // calls below give empty strings and zeros instead of failing.
                    JSONObject objextra = obj.optJSONObject("extra");
                    if (objextra == null) {
                        objextra = new JSONObject();
                    }
                    couponNoticeItemContent.extra.username = objextra.optString("username");
                    couponNoticeItemContent.extra.count = objextra.optInt("count");
                    couponNoticeItemContent.extra.rank = objextra.optInt("rank");
                    couponNoticeItemContent.extra.coupon_name = objextra.optString("coupon_name");
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            }
            return couponNoticeItemContent;
        }
    }

    public static class CouponNoticeItemContent {

        public String text;
        public CouponNoticeItemContentExtra extra;
    }

    public static class CouponNoticeItemContentExtra {

        public int count;
        public String coupon_name;
        public int rank;
        public String username;
    }
}
