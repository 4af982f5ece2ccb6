// Part of the stand-in for the app's backend servers, which can't be had (stubs/server, named in the README).
package edu.evbetra.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import static edu.evbetra.stubserver.Json.obj;
import static edu.evbetra.stubserver.Json.ok;

/**
 * Part of the stand-in for the app's backend servers (see stubs/server).
 * Contract sections 1.11 and 3: membership products per subject with price packages and the
 * child's membership state, the free trial (claimed once per child and product, the only way a
 * membership is granted here), price quotes with coupons, orders and their payment materials
 * for Alipay/WeChat (an order is created unpaid; nothing here marks it paid), the mall's course
 * and goods lists, course types, product detail and order list.
 */
public final class ProductRoutes {
    static final String PRODUCT = "parents/product/";
    static final String ORDER = "parents/order/";
    static final int MEMBERSHIP = 1;
    static final int MALL_PAGE = 5;
    static final int ORDER_PAGE = 10;

    private ProductRoutes() {
    }

    public static void register(Router r, State s) {
        r.get(PRODUCT, "list", req -> productList(s, req));
        r.get(PRODUCT, "list_product_type", req -> {
            int isBook = req.intParam("is_book", -1);
            List<Object> rows = new ArrayList<>();
            for (ShopModel.ProductType t : s.product_types) {
                if (isBook < 0 || t.is_book == isBook) {
                    rows.add(obj("id", t.id, "name", t.name, "up_subject_id", t.up_subject_id, "is_book", t.is_book));
                }
            }
            return ok("type_list", rows);
        });
        r.get(PRODUCT, "get_product", req -> productDetail(s, product(s, req.requireLong("product_id"))));
        r.get(PRODUCT, "getonememproductinfo", req -> {
            Model.Parent p = req.requireParent();
            long subjectId = req.requireLong("subjectid");
            ShopModel.Product product = s.products.stream()
                    .filter(x -> x.producttype == MEMBERSHIP && x.subject_id == subjectId).findFirst()
                    .orElseThrow(() -> new ApiException(ApiException.NOT_FOUND, "该学科暂无会员产品"));
            long cuid = req.longParam("student_uid", 0);
            Model.Child c = cuid == 0 ? null : ownChildByCuid(s, p, cuid);
            return withOk(productView(s, product, c));
        });
        r.get(PRODUCT, "list_all_child_in_used_subject_ids", req -> {
            List<Object> rows = new ArrayList<>();
            for (Model.Child c : s.childrenOf(req.requireParent().pid)) {
                rows.add(obj("student_uid", c.cuid, "in_used_subject_ids", s.inUsedSubjectIds(c.cuid)));
            }
            return ok("data", rows);
        });
        r.post(PRODUCT, "trial", req -> trial(s, req));
        r.post(PRODUCT, "purchase", req -> purchase(s, req));
        r.get(ORDER, "list", req -> orderList(s, req));
        r.post("payment/materials", "", req -> materials(s, req));
    }

    private static Map<String, Object> withOk(Map<String, Object> fields) {
        Map<String, Object> m = ok();
        m.putAll(fields);
        return m;
    }

    // ---- children and rights (also used by other sections) ----

    /** The session parent's child with this cuid, or NOT_FOUND. */
    static Model.Child ownChildByCuid(State s, Model.Parent p, long cuid) {
        return s.childrenOf(p.pid).stream().filter(c -> c.cuid == cuid).findFirst()
                .orElseThrow(() -> new ApiException(ApiException.NOT_FOUND, "孩子不存在"));
    }

    static Model.Child ownChildByCid(State s, Model.Parent p, long cid) {
        return s.childrenOf(p.pid).stream().filter(c -> c.cid == cid).findFirst()
                .orElseThrow(() -> new ApiException(ApiException.NOT_FOUND, "孩子不存在"));
    }

    /** 1 while the child has a membership or trial of the subject that covers today. */
    public static int couldView(State s, long cuid, long subjectId) {
        return s.inUsedSubjectIds(cuid).contains(subjectId) ? 1 : 0;
    }

    /** 1 while the subject has a membership product with a trial the child has not claimed. */
    public static int couldTry(State s, long cuid, long subjectId) {
        for (ShopModel.Product x : s.products) {
            if (x.producttype == MEMBERSHIP && x.subject_id == subjectId && x.trial_days > 0 && x.status == 1
                    && s.memberships.stream().noneMatch(m -> m.trial && m.cuid == cuid && m.product_id == x.id)) {
                return 1;
            }
        }
        return 0;
    }

    /** The last day of the child's current membership of the subject, or null. */
    private static String memberEnd(State s, long cuid, long subjectId) {
        String today = s.today().toString();
        return s.memberships.stream().filter(m -> m.cuid == cuid && m.subject_id == subjectId
                && m.start.compareTo(today) <= 0 && m.end.compareTo(today) >= 0)
                .map(m -> m.end).max(Comparator.naturalOrder()).orElse(null);
    }

    // ---- products ----

    static ShopModel.Product product(State s, long id) {
        return s.products.stream().filter(x -> x.id == id).findFirst()
                .orElseThrow(() -> new ApiException(ApiException.NOT_FOUND, "商品不存在"));
    }

    static String productName(State s, ShopModel.Product x) {
        if (!x.name.isEmpty()) return x.name;
        Model.Subject subject = s.subject(x.subject_id);
        return (subject == null ? "" : subject.name) + "会员";
    }

    /** Memberships sell at current_price; the mall at a package's list price (its ProductConvertor shows price as current). */
    private static List<Object> packages(ShopModel.Product x) {
        List<Object> rows = new ArrayList<>();
        for (ShopModel.PricePackage pp : x.price_packages) {
            rows.add(obj("name", pp.name, "days", pp.days, "price", pp.price,
                    "current_price", x.producttype == MEMBERSHIP ? pp.current_price : pp.price,
                    "discount", pp.discount, "integral", pp.integral));
        }
        return rows;
    }

    /** The fields both the membership screens and the mall read; the child's state when c != null. */
    private static Map<String, Object> productView(State s, ShopModel.Product x, Model.Child c) {
        Model.Subject subject = s.subject(x.subject_id);
        Map<String, Object> m = obj("id", x.id, "name", productName(s, x), "status", x.status,
                "producttype", x.producttype, "subject_id", x.subject_id,
                "subject_name", subject == null ? "" : subject.name, "type_id", x.type_id, "img", x.img,
                "images_des", x.images_des, "description", x.description, "trialDays", x.trial_days,
                "total_sold", x.total_sold, "total_count", x.total_count, "price_pacakge", packages(x));
        if (c != null) {
            String end = memberEnd(s, c.cuid, x.subject_id);
            m.put("member_status", x.producttype == MEMBERSHIP && end != null ? 1 : 0);
            m.put("efficacious_time", end == null ? "" : end + "T23:59:59");
        }
        return m;
    }

    /**
     * Memberships (producttype 1): all, with the state of child suid. Mall products: the type's
     * products (of subject_id / type_id when given) after the id in last_total_sold, a page at a time.
     */
    private static Object productList(State s, Request req) {
        int type = req.intParam("producttype", 0);
        long subjectId = req.longParam("subject_id", 0);
        int typeId = req.intParam("type_id", 0);
        long after = req.longParam("last_total_sold", -1);
        long suid = req.longParam("suid", 0);
        Model.Child c = suid == 0 ? null : ownChildByCuid(s, req.requireParent(), suid);
        List<Object> rows = new ArrayList<>();
        for (ShopModel.Product x : s.products.stream().sorted(Comparator.comparingInt(x -> x.id))
                .collect(Collectors.toList())) {
            if ((type != 0 && x.producttype != type) || (subjectId != 0 && x.subject_id != subjectId)
                    || (typeId != 0 && x.type_id != typeId) || (after >= 0 && x.id <= after)) continue;
            if (type != MEMBERSHIP && rows.size() == MALL_PAGE) break;
            rows.add(productView(s, x, c));
        }
        return ok("products", rows);
    }

    /** The mall's product detail: content is a JSON string. */
    private static Object productDetail(State s, ShopModel.Product x) {
        Model.Subject subject = s.subject(x.subject_id);
        String content = Json.toJson(obj("images_url", x.img, "images_des", x.images_des,
                "description", x.description, "subject_name", subject == null ? "" : subject.name,
                "subject_id", x.subject_id, "trialDays", x.trial_days, "price_package", packages(x)));
        return ok("id", x.id, "name", productName(s, x), "producttype", x.producttype, "subject_id", x.subject_id,
                "status", x.status, "type_id", x.type_id, "is_member", x.producttype == MEMBERSHIP ? 1 : 0,
                "resource_id", 0, "resource_size", 0, "total_count", x.total_count, "total_sold", x.total_sold,
                "trialdays", x.trial_days, "hastrial", x.trial_days > 0, "user_num_base", 0,
                "discount_start_time", "", "discount_end_time", "", "content", content);
    }

    // ---- trial ----

    private static Object trial(State s, Request req) {
        Model.Child c = ownChildByCid(s, req.requireParent(), req.requireLong("cid"));
        ShopModel.Product x = product(s, req.requireLong("productid"));
        if (x.producttype != MEMBERSHIP || x.trial_days <= 0 || x.status != 1) {
            throw new ApiException(ApiException.DENIED, "该产品不提供免费试用");
        }
        if (s.memberships.stream().anyMatch(m -> m.trial && m.cuid == c.cuid && m.product_id == x.id)) {
            throw new ApiException(ApiException.EXISTS, "已经领取过免费试用");
        }
        Model.Membership m = new Model.Membership();
        m.cuid = c.cuid;
        m.subject_id = x.subject_id;
        m.product_id = x.id;
        m.trial = true;
        LocalDate today = s.today();
        m.start = today.toString();
        m.end = today.plusDays(x.trial_days - 1).toString();
        s.memberships.add(m);
        return ok("msg", "领取成功", "data", obj("trialdays", x.trial_days, "effectiveenddate", m.end + "T23:59:59"));
    }

    // ---- purchase: price quote and unpaid order ----

    private static ShopModel.PricePackage pricePackage(ShopModel.Product x, int ppi) {
        if (ppi < 0 || ppi >= x.price_packages.size()) throw new ApiException(ApiException.BAD_PARAM, "价格套餐不存在");
        return x.price_packages.get(ppi);
    }

    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static Object purchase(State s, Request req) {
        Model.Parent p = req.requireParent();
        Model.Child c = ownChildByCid(s, p, req.requireLong("cid"));
        ShopModel.Product x = product(s, req.requireLong("productid"));
        if (x.status != 1) throw new ApiException(ApiException.DENIED, "该商品已下架");
        int ppi = req.intParam("ppi", 0);
        double price = pricePackage(x, ppi).current_price;
        long couponId = req.longParam("coupon_id", 0);
        if (couponId > 0) price = applyCoupon(s, c, couponId, price);
        if (req.intParam("check_price", 0) == 1) return ok("price", money(price));
        ShopModel.Order o = newOrder(s, p, c, x, ppi, 1, price, 0, req.intParam("paytype", 1));
        o.coupon_id = couponId;
        return payMaterials(s, List.of(o), productName(s, x));
    }

    /** The price after the child's usable coupon: a discount (85 = 85%) or value yuan off, at least 0.01. */
    private static double applyCoupon(State s, Model.Child c, long couponId, double price) {
        ShopModel.Coupon k = s.coupons.stream().filter(x -> x.id == couponId && x.cuid == c.cuid).findFirst()
                .orElseThrow(() -> new ApiException(ApiException.NOT_FOUND, "优惠券不存在"));
        if (k.status != 1 || k.expired_time.compareTo(NewsRoutes.isoNow(s).substring(0, 19)) < 0) {
            throw new ApiException(ApiException.DENIED, "优惠券已使用或已过期");
        }
        if (price < k.minimum) throw new ApiException(ApiException.DENIED, "未达到优惠券的使用金额");
        double after = k.coupon_type == 1 ? price * k.discount_level / 100.0 : price - k.value;
        return Math.max(0.01, Math.round(after * 100) / 100.0);
    }

    private static ShopModel.Order newOrder(State s, Model.Parent p, Model.Child c, ShopModel.Product x, int ppi,
                                            int count, double fee, int integral, int paytype) {
        ShopModel.Order o = new ShopModel.Order();
        o.id = s.newId();
        o.tradeno = "YJ" + s.today().toString().replace("-", "") + o.id;
        o.pid = p.pid;
        o.cuid = c == null ? 0 : c.cuid;
        o.product_id = x.id;
        o.ppi = ppi;
        o.quantity = count;
        o.total_fee = money(fee);
        o.integral = integral;
        o.paytype = paytype;
        o.create_time = NewsRoutes.isoNow(s);
        s.orders.add(o);
        return o;
    }

    /** paytype 2 = WeChat prepay parameters, anything else = an Alipay order string. */
    private static Map<String, Object> payMaterials(State s, List<ShopModel.Order> lines, String subject) {
        ShopModel.Order o = lines.get(0);
        double total = lines.stream().mapToDouble(l -> Double.parseDouble(l.total_fee)).sum();
        Map<String, Object> reply = ok("tradeno_yijiao", o.tradeno, "price", money(total));
        if (o.paytype == 2) {
            reply.put("params", "");
            // The appid, partnerid and prepayid are made-up values and sign is random hex. WeChat
            // Pay expects a prepayid issued by its unified-order API and a sign computed over
            // these fields with the merchant key. The client SDK can be called with these
            // parameters, but WeChat will not accept the payment.
            reply.put("wechat_params", obj("appid", "wx-stub", "partnerid", "stub-mch", "prepayid", "wx" + o.tradeno,
                    "noncestr", s.randomHex(16), "timestamp", String.valueOf(s.clock.millis() / 1000),
                    "packageValue", "Sign=WXPay", "sign", s.randomHex(16).toUpperCase(Locale.ROOT)));
        } else {
            // The sign is random hex instead of an RSA2 signature over the other parameters, which
            // Alipay verifies. This order string therefore will not pass Alipay's check; it only
            // hands the trade number, amount and subject to the client.
            reply.put("params", "app_id=stub&method=alipay.trade.app.pay&charset=utf-8&out_trade_no=" + o.tradeno
                    + "&total_amount=" + money(total) + "&subject=" + subject.replace("&", " ").replace("=", " ")
                    + "&sign_type=RSA2&sign=" + s.randomHex(32));
        }
        return reply;
    }

    /**
     * The mall's order: detail = {address, phone, nickname, ..., order_detail:[{productid, ppi, count}]};
     * uid = the child it is for. check_price=1 only quotes. Charged at the packages' list price (see packages).
     */
    private static Object materials(State s, Request req) {
        Model.Parent p = req.requireParent();
        JsonObject detail;
        try {
            JsonElement e = JsonParser.parseString(req.require("detail"));
            detail = e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (JsonParseException e) {
            detail = null;
        }
        JsonArray units = detail == null || !detail.has("order_detail") || !detail.get("order_detail").isJsonArray()
                ? null : detail.getAsJsonArray("order_detail");
        if (units == null || units.size() == 0) throw new ApiException(ApiException.BAD_PARAM, "订单中没有商品");
        Model.Child c = null;
        long uid = req.longParam("uid", 0);
        if (uid != 0) {
            long id = uid;
            c = s.childrenOf(p.pid).stream().filter(k -> k.cuid == id || k.cid == id).findFirst()
                    .orElseThrow(() -> new ApiException(ApiException.NOT_FOUND, "孩子不存在"));
        }
        List<Object[]> lines = new ArrayList<>();
        double total = 0;
        int coins = 0;
        boolean needsAddress = false;
        for (JsonElement u : units) {
            JsonObject unit = u.getAsJsonObject();
            ShopModel.Product x = product(s, number(unit, "productid", -1));
            if (x.status != 1) throw new ApiException(ApiException.DENIED, productName(s, x) + " 已下架");
            int ppi = (int) number(unit, "ppi", 0);
            int count = (int) number(unit, "count", 1);
            if (count < 1) throw new ApiException(ApiException.BAD_PARAM, "购买数量不正确");
            ShopModel.PricePackage pp = pricePackage(x, ppi);
            if (x.total_count > 0 && x.total_sold + count > x.total_count) {
                throw new ApiException(ApiException.DENIED, productName(s, x) + " 库存不足");
            }
            needsAddress |= x.producttype == 5;
            total += pp.price * count;
            coins += pp.integral * count;
            lines.add(new Object[]{x, ppi, count, pp.price * count, pp.integral * count});
        }
        String address = str(detail, "address"), phone = str(detail, "phone"), nickname = str(detail, "nickname");
        if (needsAddress && (address.isEmpty() || phone.isEmpty())) {
            throw new ApiException(ApiException.BAD_PARAM, "请填写收货地址和电话");
        }
        if (req.intParam("check_price", 0) == 1) return ok("price", money(total), "integral", coins);
        List<ShopModel.Order> orders = new ArrayList<>();
        int paytype = req.intParam("paytype", 1);
        for (Object[] l : lines) {
            ShopModel.Order o = newOrder(s, p, c, (ShopModel.Product) l[0], (int) l[1], (int) l[2], (double) l[3],
                    (int) l[4], paytype);
            if (!orders.isEmpty()) o.tradeno = orders.get(0).tradeno;
            o.address = address;
            o.phone = phone;
            o.nickname = nickname;
            o.province_code = str(detail, "province_code");
            o.city_code = str(detail, "city_code");
            o.district_code = str(detail, "district_code");
            orders.add(o);
        }
        String subject = productName(s, (ShopModel.Product) lines.get(0)[0]) + (lines.size() > 1 ? " 等" : "");
        return payMaterials(s, orders, subject);
    }

    private static long number(JsonObject o, String key, long dflt) {
        JsonElement e = o.get(key);
        try {
            return e == null || e.isJsonNull() ? dflt : (long) e.getAsDouble();
        } catch (RuntimeException ex) {
            throw new ApiException(ApiException.BAD_PARAM, "参数 " + key + " 不是数字");
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    // ---- orders ----

    /**
     * The parent's paid orders (of product_type when given), newest paid first. The mall pages with
     * page (from 1); the membership screen sends lastid, the product id of its last row, and gets
     * the orders after it. Its pages are ORDER_PAGE rows long, so that row is the first page end
     * holding that product (none when no page end has it).
     */
    private static Object orderList(State s, Request req) {
        Model.Parent p = req.requireParent();
        int type = req.intParam("product_type", 0);
        List<ShopModel.Order> all = s.orders.stream()
                .filter(o -> o.pid == p.pid && !o.paiddatetime.isEmpty())
                .filter(o -> type == 0 || s.products.stream().anyMatch(x -> x.id == o.product_id && x.producttype == type))
                .sorted(Comparator.comparing((ShopModel.Order o) -> o.paiddatetime).thenComparingLong(o -> o.id).reversed())
                .collect(Collectors.toList());
        List<ShopModel.Order> shown;
        int page = req.intParam("page", 0);
        int from = (Math.max(page, 1) - 1) * ORDER_PAGE;
        if (page > 0) {
            shown = NewsRoutes.page(all, page, ORDER_PAGE);
        } else {
            long lastId = req.longParam("lastid", 0);
            if (lastId > 0) {
                from = all.size();
                for (int i = ORDER_PAGE - 1; i < all.size() && from == all.size(); i += ORDER_PAGE) {
                    if (all.get(i).product_id == lastId) from = i + 1;
                }
            }
            shown = all.subList(from, Math.min(all.size(), from + ORDER_PAGE));
        }
        List<Object> rows = new ArrayList<>();
        for (ShopModel.Order o : shown) rows.add(orderView(s, p, o));
        int pages = (all.size() + ORDER_PAGE - 1) / ORDER_PAGE;
        return ok("orders", rows, "count", all.size(), "page_count", pages, "curpageidx", String.valueOf(Math.max(page, 1)),
                "hasnext", all.size() > from + shown.size(), "hasprevious", page > 1);
    }

    private static Map<String, Object> orderView(State s, Model.Parent p, ShopModel.Order o) {
        ShopModel.Product x = s.products.stream().filter(y -> y.id == o.product_id).findFirst().orElse(null);
        Model.Child c = o.cuid == 0 ? null : s.childByCuid(o.cuid);
        String school = "";
        if (c != null && s.schoolClass(c.class_id) != null) {
            Model.School sc = s.school(s.schoolClass(c.class_id).school_id);
            school = sc == null ? "" : sc.name;
        }
        String img = x == null ? "" : x.img;
        return obj("id", o.id, "product_id", o.product_id, "product__name", x == null ? "" : productName(s, x),
                "product__producttype", x == null ? 0 : x.producttype, "product__resource_id", 0,
                "product__content", Json.toJson(obj("images_url", img)), "order_status", o.order_status,
                "total_fee", o.total_fee, "integral", o.integral, "paiddatetime", o.paiddatetime,
                "tradeno_yijiao", o.tradeno, "tradeno_paychannel", o.tradeno_paychannel, "paymenttype", o.paytype,
                "quantity", o.quantity, "express", o.express_code.isEmpty() ? 0 : 1, "express_code", o.express_code,
                "express__name", o.express_name, "user_id", c == null ? p.puid : c.cuid,
                "user__username", c == null ? p.phone : c.phone, "user__last_name", c == null ? p.name : c.name,
                "school_name", school, "avatar", Json.toJson(obj("yj_member", img)));
    }
}
