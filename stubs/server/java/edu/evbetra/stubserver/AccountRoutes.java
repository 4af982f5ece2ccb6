// Part of the stand-in for the app's backend servers, which can't be had (stubs/server, named in the README).
package edu.evbetra.stubserver;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import static edu.evbetra.stubserver.Json.obj;
import static edu.evbetra.stubserver.Json.ok;

/**
 * Part of the stand-in for the app's backend servers (see stubs/server).
 * Contract section 1.1: login, logout, password recovery and change, user-name check, SMS codes,
 * registration, push token, version check, feedback and the upload token.
 */
public final class AccountRoutes {
    /** Prefix the app puts before a parent's phone in look-up calls (contract 7, (c)13). */
    static final String PARENT_PREFIX = "4*#*_";
    static final String SMS_REGISTER = "MREGISTER";
    static final String SMS_RESET = "RESETPWD";
    private static final Pattern MD5_HEX = Pattern.compile("[0-9a-fA-F]{32}");
    private static final Pattern PHONE = Pattern.compile("1\\d{10}");

    private AccountRoutes() {
    }

    public static void register(Router r, State s) {
        r.post("parents/login/", "", req -> login(s, req));
        r.post("parents/logout/", "", req -> {
            s.dropSession(req.sessionId());
            return ok("msg", "已退出登录");
        });
        r.get("utils/password/", "get_user_phone", req -> {
            String phone = account(s, req.require("username")).phone;
            return ok("phone", phone.substring(0, 3) + "****" + phone.substring(7));
        });
        r.get("utils/password/", "get_reset_password_sms", req -> {
            s.sendSms(account(s, req.require("username")).phone, SMS_RESET);
            return ok("msg", "验证码已发送");
        });
        r.post("utils/password/", "reset_password", req -> resetPassword(s, req));
        // Contract 1.1 is unsure whether the change goes to utils/password/ or parents/setting/.
        r.post("utils/password/", "changeuserpassword", req -> changePassword(s, req));
        r.post("parents/setting/", "changeuserpassword", req -> changePassword(s, req));
        r.get("general/user/", "", req ->
                ok("exist", s.parentByPhone(stripPrefix(req.require("username"))) != null ? 1 : 0));
        r.get("sms/sendcode/", "", req -> sendCode(s, req));
        r.get("sms/checkcode/", "", req -> {
            if (!s.smsMatches(req.require("target"), req.require("stype"), req.require("code"))) {
                throw new ApiException(ApiException.DENIED, "验证码错误");
            }
            return ok();
        });
        r.post("parents/register/", "submit", req -> registerParent(s, req));
        r.post("parents/register/", "checkcode", req -> {
            Model.Child c = childByCode(s, req.require("code"));
            Model.School school = s.school(s.schoolClass(c.class_id).school_id);
            return ok("cid", c.cid, "childname", c.name, "school", school == null ? "" : school.name,
                    "code", c.invite_code);
        });
        r.post("device/", "", req -> {
            req.requireParent().devicetoken = req.param("devicetoken", "");
            return ok();
        });
        r.get("parents/version/", "checkupgrade", req -> checkUpgrade(s, req));
        r.post("feedback/", "add_feedback", req -> {
            Model.Feedback f = new Model.Feedback();
            f.pid = req.requireParent().pid;
            f.images = req.param("images", "[]");
            // the app sends pictures with an empty text
            f.description = f.images.equals("[]") ? req.require("description") : req.param("description", "");
            f.id = s.newId();
            f.time = s.now();
            s.feedback.add(f);
            return ok("msg", "感谢您的反馈", "id", f.id);
        });
        r.get("parents/qiniu/", "getuploadtoken", req -> {
            req.requireParent();
            return ok("uptoken", UserCenterRoutes.uploadToken(s, req.param("resource_type", "img")));
        });
    }

    // ---- login and the parent payload ----

    private static Object login(State s, Request req) {
        Model.Parent p = s.parentByPhone(stripPrefix(req.param("username", "")));
        if (p == null || !p.password.equals(canonicalPassword(req.param("password", "")))) {
            throw new ApiException(ApiException.DENIED, "用户名或密码错误");
        }
        String token = req.param("devicetoken");
        if (token != null) p.devicetoken = token;
        return loginPayload(s, p, s.newSession(p.pid));
    }

    /** The ParentsLoginResponse the app caches as "parent info" (contract 1.1 and (a)). */
    public static Map<String, Object> loginPayload(State s, Model.Parent p, String sessionId) {
        List<Object> children = new ArrayList<>();
        Set<Long> inUse = new LinkedHashSet<>();
        for (Model.Child c : s.childrenOf(p.pid)) {
            children.add(s.childView(c, s.link(p.pid, c.cid).relation));
            inUse.addAll(s.inUsedSubjectIds(c.cuid));
        }
        List<Object> types = new ArrayList<>();
        for (Model.QuestionType t : s.question_types) {
            types.add(obj("id", t.id, "name", t.name, "subjectid", t.subjectid, "template", t.template, "order", t.order));
        }
        return ok("sessionid", sessionId, "pid", p.pid, "puid", p.puid, "username", p.phone, "phone", p.phone,
                "name", p.name, "avatar", p.avatar, "gender", p.gender, "birthday", p.birthday,
                "career", p.career, "graduatedschool", p.graduatedschool, "majorin", p.majorin, "degree", p.degree,
                "integral", p.integral, "is_today_check_in", s.today().toString().equals(p.last_checkin),
                "in_used_subject_ids", new ArrayList<>(inUse), "notify_setting", p.notify_setting,
                "question_type", ok("data", types), "children", children);
    }

    // ---- passwords ----

    /**
     * The stored form of a password: lower-case MD5 hex of its UTF-8 bytes. A value that already
     * is 32 hex digits is taken as that MD5 (what EncodeUtils.encode sends); anything else is a
     * plain password (what RegisterInput, ResetPassWordInput, ParentModifyPswInput put as typed).
     */
    public static String canonicalPassword(String received) {
        return MD5_HEX.matcher(received).matches() ? received.toLowerCase() : md5(received);
    }

    public static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object resetPassword(State s, Request req) {
        Model.Parent p = account(s, req.require("username"));
        if (!s.smsMatches(p.phone, SMS_RESET, req.require("smscode"))) {
            throw new ApiException(ApiException.DENIED, "验证码错误");
        }
        p.password = canonicalPassword(req.require("password"));
        s.consumeSms(p.phone, SMS_RESET);
        s.dropSessionsOf(p.pid);
        return ok("msg", "密码重置成功");
    }

    private static Object changePassword(State s, Request req) {
        Model.Parent p = req.requireParent();
        if (!p.password.equals(canonicalPassword(req.require("oldpassword")))) {
            throw new ApiException(ApiException.DENIED, "原密码错误");
        }
        p.password = canonicalPassword(req.require("newpassword"));
        s.dropSessionsOf(p.pid);
        return ok("msg", "密码修改成功");
    }

    // ---- registration and SMS ----

    private static Object sendCode(State s, Request req) {
        String phone = req.require("target");
        String stype = req.require("stype");
        if (!PHONE.matcher(phone).matches()) {
            throw new ApiException(ApiException.BAD_PARAM, "手机号格式不正确");
        }
        if (SMS_REGISTER.equals(stype) && s.parentByPhone(phone) != null) {
            throw new ApiException(ApiException.EXISTS, "该手机号已注册");
        }
        s.sendSms(phone, stype);
        return ok("msg", "验证码已发送");
    }

    private static Object registerParent(State s, Request req) {
        String name = req.require("name");
        String phone = req.require("phone");
        String password = req.require("password");
        if (!PHONE.matcher(phone).matches()) {
            throw new ApiException(ApiException.BAD_PARAM, "手机号格式不正确");
        }
        if (s.parentByPhone(phone) != null) {
            throw new ApiException(ApiException.EXISTS, "该手机号已注册");
        }
        Model.Child child = null;
        if (req.longParam("cid", 0) != 0) {
            child = s.child(req.longParam("cid", 0));
            if (child == null) throw new ApiException(ApiException.NOT_FOUND, "孩子不存在");
        } else if (!req.param("code", "").isEmpty()) {
            child = childByCode(s, req.param("code"));
        }
        Model.Parent p = new Model.Parent();
        p.pid = s.newId();
        p.puid = s.newId();
        p.phone = phone;
        p.name = name;
        p.password = canonicalPassword(password);
        p.devicetoken = req.param("devicetoken", "");
        s.parents.add(p);
        if (child != null) {
            Model.Link l = new Model.Link();
            l.pid = p.pid;
            l.cid = child.cid;
            l.relation = req.param("relation", "家长");
            s.links.add(l);
        }
        Map<String, Object> reply = loginPayload(s, p, s.newSession(p.pid));
        reply.put("msg", "注册成功");
        return reply;
    }

    // ---- version ----

    private static Object checkUpgrade(State s, Request req) {
        Model.AppVersion v = s.app_version;
        if (compareVersions(v.version, req.require("currver")) > 0) {
            return obj("retcode", 1, "msg", v.msg, "version", v.version, "url", v.url, "force", v.force);
        }
        return ok("msg", "已是最新版本", "version", v.version);
    }

    /** Compares dotted versions number by number ("1.10" > "1.9"); non-digits are ignored. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Long.compare(versionPart(x, i), versionPart(y, i));
            if (d != 0) return d;
        }
        return 0;
    }

    private static long versionPart(String[] parts, int i) {
        if (i >= parts.length) return 0;
        String digits = parts[i].replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    // ---- shared look-ups ----

    static String stripPrefix(String username) {
        return username.startsWith(PARENT_PREFIX) ? username.substring(PARENT_PREFIX.length()) : username;
    }

    /** The parent with this (possibly prefixed) user name, or retcode NOT_FOUND. */
    static Model.Parent account(State s, String username) {
        Model.Parent p = s.parentByPhone(stripPrefix(username));
        if (p == null) throw new ApiException(ApiException.NOT_FOUND, "该账号不存在");
        return p;
    }

    static Model.Child childByCode(State s, String code) {
        Model.Child c = s.childByInviteCode(code);
        if (c == null) throw new ApiException(ApiException.NOT_FOUND, "邀请码无效");
        return c;
    }
}
