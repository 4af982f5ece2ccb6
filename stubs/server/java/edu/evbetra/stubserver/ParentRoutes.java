// Part of the stand-in for the app's backend servers, which can't be had (stubs/server, named in the README).
package edu.evbetra.stubserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static edu.evbetra.stubserver.Json.obj;
import static edu.evbetra.stubserver.Json.ok;

/**
 * Part of the stand-in for the app's backend servers (see stubs/server).
 * Contract sections 1.2-1.4: the parent's profile and settings, binding children, relations, child
 * avatars, phone white lists, the daily check-in, the coin ledger and ranking, and the coupon list.
 */
public final class ParentRoutes {
    static final String SETTING = "parents/setting/";
    static final String INTEGRAL = "parents/mobile/integral/";
    static final String OTHER_RELATION = "其他";
    /** Coins the app's events earn (ReportIntegralService and IntegralDetailFragment codes). */
    private static final Map<Integer, Integer> EVENT_COINS = new LinkedHashMap<>();
    private static final Pattern PHONE = Pattern.compile("1\\d{10}");
    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");

    static {
        EVENT_COINS.put(101, 2);
        EVENT_COINS.put(102, 1);
        EVENT_COINS.put(103, 2);
        EVENT_COINS.put(104, 1);
        EVENT_COINS.put(105, 3);
        EVENT_COINS.put(106, 10);
        EVENT_COINS.put(107, 20);
        EVENT_COINS.put(108, 2);
        EVENT_COINS.put(109, 10);
        EVENT_COINS.put(110, 30);
        EVENT_COINS.put(111, 60);
        EVENT_COINS.put(112, 120);
    }

    private ParentRoutes() {
    }

    public static void register(Router r, State s) {
        // 1.2 profile and settings
        r.post(SETTING, "setgender", req -> {
            String g = req.require("gender");
            if (!g.equals("M") && !g.equals("F")) throw new ApiException(ApiException.BAD_PARAM, "性别不正确");
            req.requireParent().gender = g;
            return ok();
        });
        r.post(SETTING, "setbirth", req -> {
            String b = req.require("birth");
            if (!DATE.matcher(b).matches() || b.compareTo(s.today().toString()) > 0) {
                throw new ApiException(ApiException.BAD_PARAM, "生日不正确");
            }
            req.requireParent().birthday = b;
            return ok();
        });
        r.post(SETTING, "seteducation", req -> {
            Model.Parent p = req.requireParent();
            p.graduatedschool = req.param("graduatedschool", "");
            p.majorin = req.param("majorin", "");
            p.degree = req.param("degree", "");
            return ok();
        });
        r.post(SETTING, "setcareer", req -> {
            req.requireParent().career = req.require("career");
            return ok();
        });
        r.post(SETTING, "notify_setting", req -> {
            Model.NotifySetting n = req.requireParent().notify_setting;
            n.receive_notify = req.param("receive_notify", n.receive_notify);
            n.notify_with_sound = req.param("with_sound", n.notify_with_sound);
            n.notify_shake = req.param("vibrate", n.notify_shake);
            n.notify_sound = req.param("sound", n.notify_sound);
            return ok();
        });
        r.post(SETTING, "chavatar", req -> {
            req.requireParent().avatar = req.require("url");
            return ok();
        });
        r.post(SETTING, "modify", req -> modify(s, req));

        // 1.3 children
        r.get("parents/relation/", "relationlist", req -> {
            Map<String, Object> relations = new LinkedHashMap<>();
            for (Model.Relation x : namedRelations(s)) relations.put(String.valueOf(relations.size()), x.name);
            return ok("data", obj("relations", relations));
        });
        r.get("parents/relation/", "get_relation", req -> {
            List<Object> rows = new ArrayList<>();
            for (Model.Relation x : namedRelations(s)) rows.add(Json.list(String.valueOf(x.code), x.name));
            return ok("rettable", obj("code", "0", "name", "1"), "retlist", rows);
        });
        r.post(SETTING, "checkcode", req -> checkChild(s, req));
        r.post(SETTING, "submit", req -> bindChild(s, req));
        r.post(SETTING, "removechild", req -> removeChildren(s, req));
        r.post(SETTING, "chchildavatar", req -> {
            Model.Child c = ProductRoutes.ownChildByCid(s, req.requireParent(), req.requireLong("cid"));
            c.avatar = req.require("number");
            return ok();
        });
        r.get(SETTING, "list_white_phone", req -> {
            Model.Child c = ProductRoutes.ownChildByCuid(s, req.requireParent(), req.requireLong("student_uid"));
            List<Object> list = new ArrayList<>();
            for (HomeworkModel.WhitePhone w : s.white_phones) {
                if (w.cuid == c.cuid) list.add(obj("number", Long.parseLong(w.number), "name", w.name, "relation", w.relation));
            }
            return ok("phone_white_list", list);
        });
        r.post(SETTING, "add_white_phone", req -> addWhitePhone(s, req));
        r.post(SETTING, "remove_white_phone", req -> {
            Model.Child c = ProductRoutes.ownChildByCuid(s, req.requireParent(), req.requireLong("student_uid"));
            String number = req.require("phonenumber");
            if (!s.white_phones.removeIf(w -> w.cuid == c.cuid && w.number.equals(number))) {
                throw new ApiException(ApiException.NOT_FOUND, "该号码不在白名单中");
            }
            return ok();
        });

        // 1.4 check-in, coins, coupons
        r.get("checkin/", "handle_checkin", req -> checkIn(s, req.requireParent()));
        r.get(INTEGRAL, "integral_rank", req -> integralRank(s, req));
        r.get(INTEGRAL, "integral_record_list", req -> integralRecords(s, req));
        r.post(INTEGRAL, "add_integral", req -> {
            Model.Parent p = req.requireParent();
            int type = req.intParam("type", 0);
            Integer coins = EVENT_COINS.get(type);
            if (coins == null) throw new ApiException(ApiException.BAD_PARAM, "未知的积分类型");
            addCoins(s, p.puid, "parent", type, coins);
            p.integral += coins;
            return ok("currcoins", p.integral, "pluscoins", coins);
        });
        r.get("parents/yj_coupon/", "list_coupon", req -> coupons(s, req));
    }

    // ---- 1.2 ----

    private static Object modify(State s, Request req) {
        Model.Parent p = req.requireParent();
        String type = req.require("type");
        String value = req.require("value").trim();
        if ("name".equals(type)) {
            if (value.isEmpty() || value.length() > 20) throw new ApiException(ApiException.BAD_PARAM, "姓名长度不正确");
            p.name = value;
        } else if ("phone".equals(type)) {
            if (!PHONE.matcher(value).matches()) throw new ApiException(ApiException.BAD_PARAM, "手机号格式不正确");
            Model.Parent other = s.parentByPhone(value);
            if (other != null && other != p) throw new ApiException(ApiException.EXISTS, "该手机号已注册");
            p.phone = value;
        } else {
            throw new ApiException(ApiException.BAD_PARAM, "不支持的修改项");
        }
        return ok();
    }

    // ---- 1.3 ----

    /** The relations the server names; the app adds its own "other" entry with free text. */
    private static List<Model.Relation> namedRelations(State s) {
        return s.relations.stream().filter(x -> !OTHER_RELATION.equals(x.name)).collect(Collectors.toList());
    }

    /**
     * checkcode comes in two shapes: an invite code (ChildCodeCheckInfo) or the child's phone
     * number (AddChildInfo). Both answers carry the fields of both models.
     */
    private static Object checkChild(State s, Request req) {
        Model.Parent p = req.requireParent();
        String phone = req.param("phonenumber", "");
        Model.Child c;
        if (!phone.isEmpty()) {
            c = s.children.stream().filter(x -> x.phone.equals(phone)).findFirst()
                    .orElseThrow(() -> new ApiException(ApiException.NOT_FOUND, "没有找到该手机号绑定的孩子"));
        } else {
            c = AccountRoutes.childByCode(s, req.require("code"));
        }
        if (s.link(p.pid, c.cid) != null) throw new ApiException(ApiException.EXISTS, "您已绑定过该孩子");
        Model.SchoolClass k = s.schoolClass(c.class_id);
        Model.School school = s.school(k.school_id);
        Model.Grade g = s.grade(k.grade_id);
        String schoolName = school == null ? "" : school.name;
        return ok("cid", c.cid, "childname", c.name, "school", schoolName, "code", c.invite_code,
                "id", c.cid, "student_uid", c.cuid, "realname", c.name, "avatar_url", c.avatar, "username", c.phone,
                "schoolname", schoolName, "gradeid", k.grade_id, "gradename", g == null ? "" : g.name,
                "classid", k.id, "classname", k.name);
    }

    /** The parent of the session; while registering (no session yet) the new account's pid. */
    private static Model.Parent sessionOrNewParent(State s, Request req) {
        Model.Parent p = req.parent();
        if (p == null && req.longParam("pid", 0) != 0) {
            p = s.parent(req.longParam("pid", 0));
            if (p != null && !s.childrenOf(p.pid).isEmpty()) p = null;
        }
        if (p == null) throw new ApiException(ApiException.NOT_LOGGED_IN, "not logged in");
        return p;
    }

    private static Object bindChild(State s, Request req) {
        Model.Parent p = sessionOrNewParent(s, req);
        Model.Child c = s.child(req.requireLong("cid"));
        if (c == null) throw new ApiException(ApiException.NOT_FOUND, "孩子不存在");
        String relation = req.require("relation").trim();
        if (s.link(p.pid, c.cid) != null) throw new ApiException(ApiException.EXISTS, "您已绑定过该孩子");
        Model.Link l = new Model.Link();
        l.pid = p.pid;
        l.cid = c.cid;
        l.relation = relation;
        s.links.add(l);
        Model.SchoolClass k = s.schoolClass(c.class_id);
        Model.Grade g = s.grade(k.grade_id);
        return ok("msg", "绑定成功", "cid", c.cid, "cuid", c.cuid, "childavatar", c.avatar,
                "grade_name", g == null ? "" : g.name, "school_class_name", k.name, "shcool_id", k.school_id);
    }

    /** removechild with cid, or with cids as "[12,15]". */
    private static Object removeChildren(State s, Request req) {
        Model.Parent p = req.requireParent();
        List<Long> cids = new ArrayList<>();
        String list = req.param("cids", "");
        if (!list.isEmpty()) {
            Matcher m = Pattern.compile("\\d+").matcher(list);
            while (m.find()) cids.add(Long.parseLong(m.group()));
        } else {
            cids.add(req.requireLong("cid"));
        }
        if (cids.isEmpty()) throw new ApiException(ApiException.BAD_PARAM, "请选择孩子");
        for (long cid : cids) ProductRoutes.ownChildByCid(s, p, cid);
        s.links.removeIf(l -> l.pid == p.pid && cids.contains(l.cid));
        return ok("msg", "已解除绑定");
    }

    private static Object addWhitePhone(State s, Request req) {
        Model.Child c = ProductRoutes.ownChildByCuid(s, req.requireParent(), req.requireLong("student_uid"));
        String number = req.require("phonenumber");
        if (!PHONE.matcher(number).matches()) throw new ApiException(ApiException.BAD_PARAM, "手机号格式不正确");
        if (s.white_phones.stream().anyMatch(w -> w.cuid == c.cuid && w.number.equals(number))) {
            throw new ApiException(ApiException.EXISTS, "该号码已在白名单中");
        }
        HomeworkModel.WhitePhone w = new HomeworkModel.WhitePhone();
        w.cuid = c.cuid;
        w.number = number;
        w.name = req.param("name", "");
        w.relation = req.param("relation", "");
        s.white_phones.add(w);
        return ok();
    }

    // ---- 1.4 ----

    /**
     * One check-in a day: day n of a streak earns n coins, 7 from the seventh day on (the app's
     * check-in dialog shows day n of the week as "+n" and counts the coins up to the streak).
     */
    private static Object checkIn(State s, Model.Parent p) {
        String today = s.today().toString();
        if (today.equals(p.last_checkin)) {
            return obj("retcode", 20004, "msg", "今天已经签到过了", "keepdays", p.keepdays, "pluscoins", 0,
                    "currcoins", p.integral);
        }
        p.keepdays = s.today().minusDays(1).toString().equals(p.last_checkin) ? p.keepdays + 1 : 1;
        p.last_checkin = today;
        int plus = Math.min(p.keepdays, 7);
        p.integral += plus;
        addCoins(s, p.puid, "parent", 1, plus);
        return ok("msg", "签到成功", "keepdays", p.keepdays, "pluscoins", plus, "currcoins", p.integral);
    }

    static void addCoins(State s, long uid, String role, int type, int num) {
        HomeworkModel.IntegralRecord x = new HomeworkModel.IntegralRecord();
        x.id = s.newId();
        x.uid = uid;
        x.role = role;
        x.type = type;
        x.num = num;
        x.create_time = s.now();
        s.integral_records.add(x);
    }

    /** Coins a user earned from the day on (inclusive). */
    private static int earned(State s, long uid, String role, LocalDate from) {
        String f = from.toString();
        return s.integral_records.stream().filter(x -> x.uid == uid && role.equals(x.role) && x.create_time.compareTo(f) >= 0)
                .mapToInt(x -> x.num).sum();
    }

    /** Coins of the child's parents from the day on. */
    private static int parentsEarned(State s, Model.Child c, LocalDate from) {
        return s.links.stream().filter(l -> l.cid == c.cid).map(l -> s.parent(l.pid))
                .mapToInt(p -> p == null ? 0 : earned(s, p.puid, "parent", from)).sum();
    }

    /**
     * integral_rank: with get_my_integral (the mall) the balances of the parent and the first
     * child; otherwise the coins the child's family earned this month (type=month) or year, ranked
     * among the class (class_id != 0) or the school.
     */
    private static Object integralRank(State s, Request req) {
        Model.Parent p = req.requireParent();
        if ("1".equals(req.param("get_my_integral"))) {
            List<Model.Child> mine = s.childrenOf(p.pid);
            long child = req.longParam("suid", 0) != 0 ? ProductRoutes.ownChildByCuid(s, p, req.longParam("suid", 0)).integral
                    : mine.isEmpty() ? 0 : mine.get(0).integral;
            return ok("student_integral", child, "parent_integral", p.integral);
        }
        Model.Child c = ProductRoutes.ownChildByCuid(s, p, req.requireLong("suid"));
        LocalDate from = "year".equals(req.param("type")) ? s.today().withDayOfYear(1) : s.today().withDayOfMonth(1);
        Model.SchoolClass k = s.schoolClass(c.class_id);
        boolean byClass = req.longParam("class_id", 0) != 0;
        List<Model.Child> scope = s.children.stream().filter(x -> byClass ? x.class_id == k.id
                : s.schoolClass(x.class_id).school_id == k.school_id).collect(Collectors.toList());
        Map<Model.Child, Integer> totals = new LinkedHashMap<>();
        for (Model.Child x : scope) totals.put(x, earned(s, x.cuid, "child", from) + parentsEarned(s, x, from));
        List<Model.Child> order = new ArrayList<>(scope);
        order.sort(Comparator.comparing((Model.Child x) -> -totals.get(x)).thenComparing(x -> x.cuid));
        List<Object> rows = new ArrayList<>();
        int rank = 0, myRank = 0, last = Integer.MIN_VALUE;
        for (int i = 0; i < order.size(); i++) {
            Model.Child x = order.get(i);
            if (totals.get(x) != last) rank = i + 1;
            last = totals.get(x);
            if (x == c) myRank = rank;
            rows.add(obj("student", earned(s, x.cuid, "child", from), "student_name", x.name, "student_avatar", x.avatar, "total", totals.get(x), "rank", rank));
        }
        int student = earned(s, c.cuid, "child", from);
        int parents = parentsEarned(s, c, from);
        return ok("student_integral", student, "parent_integral", parents, "integral_total", student + parents,
                "rank_num", myRank, "result_list", rows);
    }

    /** The ledger of the parent (role "") or of the parent's children (role "child"), newest first, before lastid. */
    private static Object integralRecords(State s, Request req) {
        Model.Parent p = req.requireParent();
        boolean children = "child".equals(req.param("role"));
        List<Long> uids = children ? s.childrenOf(p.pid).stream().map(c -> c.cuid).collect(Collectors.toList())
                : java.util.Collections.singletonList(p.puid);
        String role = children ? "child" : "parent";
        long lastid = req.longParam("lastid", 0);
        int limit = req.intParam("numlimit", 10);
        List<Object> rows = s.integral_records.stream()
                .filter(x -> role.equals(x.role) && uids.contains(x.uid) && (lastid <= 0 || x.id < lastid))
                .sorted(Comparator.comparing((HomeworkModel.IntegralRecord x) -> -x.id)).limit(Math.max(1, limit))
                .map(x -> obj("id", x.id, "num", x.num, "type", x.type, "create_time", HomeworkRoutes.iso(x.create_time)))
                .collect(Collectors.toList());
        return ok("records_list", rows);
    }

    /** The child's coupons; count=-1 gives all, page pages by 10. Past expiry a usable coupon reads as expired. */
    private static Object coupons(State s, Request req) {
        Model.Child c = ProductRoutes.ownChildByCuid(s, req.requireParent(), req.requireLong("user_id"));
        String now = LocalDateTime.now(s.clock).toString();
        List<Object> all = new ArrayList<>();
        for (ShopModel.Coupon k : s.coupons) {
            if (k.cuid != c.cuid) continue;
            int status = k.status == 1 && k.expired_time != null && k.expired_time.compareTo(now) < 0 ? 3 : k.status;
            all.add(obj("id", k.id, "status", status, "coupon_type", k.coupon_type, "value", k.value,
                    "discount_level", k.discount_level, "minimum", k.minimum, "expired_time", k.expired_time, "desc", k.desc));
        }
        int page = req.intParam("page", 0);
        if (page <= 0) return ok("data", all, "has_next", false, "has_provious", false, "courrent_page", 1);
        int size = 10, from = Math.min(all.size(), (page - 1) * size), to = Math.min(all.size(), page * size);
        return ok("data", new ArrayList<>(all.subList(from, to)), "has_next", to < all.size(), "has_provious", page > 1,
                "courrent_page", page);
    }
}
