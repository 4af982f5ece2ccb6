// Part of the stand-in for the app's backend servers, which can't be had (stubs/server, named in the README).
package edu.evbetra.stubserver;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Part of the stand-in for the app's backend servers (see stubs/server).
 * All the stand-in knows: the seed data (non-transient fields, read from seed.json by Gson) and
 * what calls added since (sessions, SMS codes, feedback, ...). One instance per server; the server
 * runs every handler while holding this object's lock.
 */
public class State {
    // ---- seed data (keys of seed.json) ----
    /** The next id newId() hands out; keep it above every id in the seed. */
    public long next_id = 100000;
    public Model.AppVersion app_version = new Model.AppVersion();
    public List<Model.Relation> relations = new ArrayList<>();
    public List<Model.Grade> grades = new ArrayList<>();
    public List<Model.Subject> subjects = new ArrayList<>();
    public List<Model.QuestionType> question_types = new ArrayList<>();
    public List<Model.School> schools = new ArrayList<>();
    public List<Model.SchoolClass> classes = new ArrayList<>();
    public List<Model.Teacher> teachers = new ArrayList<>();
    public List<Model.TextbookVersion> textbook_versions = new ArrayList<>();
    public List<Model.Volume> volumes = new ArrayList<>();
    public List<Model.Textbook> textbooks = new ArrayList<>();
    public List<Model.Parent> parents = new ArrayList<>();
    public List<Model.Child> children = new ArrayList<>();
    public List<Model.Link> links = new ArrayList<>();
    public List<Model.Membership> memberships = new ArrayList<>();
    public List<Model.Feedback> feedback = new ArrayList<>();
    // sections 1.8-1.11 and 3 (ContentModel, ShopModel)
    public List<ContentModel.TopicNode> topic_nodes = new ArrayList<>();
    public List<ContentModel.Topic> topics = new ArrayList<>();
    public List<ContentModel.NewsCategory> news_categories = new ArrayList<>();
    public List<ContentModel.Article> articles = new ArrayList<>();
    public List<ContentModel.Comment> comments = new ArrayList<>();
    public List<ContentModel.Reply> replies = new ArrayList<>();
    public List<ContentModel.ClassNotice> class_notices = new ArrayList<>();
    public List<ContentModel.Message> messages = new ArrayList<>();
    public List<ShopModel.Product> products = new ArrayList<>();
    public List<ShopModel.ProductType> product_types = new ArrayList<>();
    public List<ShopModel.Order> orders = new ArrayList<>();
    /** Coupons (section 1.4 lists them; purchase quotes apply them). */
    public List<ShopModel.Coupon> coupons = new ArrayList<>();

    // sections 1.2-1.7, 2 and 5 (HomeworkModel)
    public List<HomeworkModel.KnowledgePoint> knowledge_points = new ArrayList<>();
    public List<HomeworkModel.Question> questions = new ArrayList<>();
    public List<HomeworkModel.Task> tasks = new ArrayList<>();
    public List<HomeworkModel.Track> tasktracks = new ArrayList<>();
    public List<HomeworkModel.Lesson> lessons = new ArrayList<>();
    public List<HomeworkModel.Unit> textbook_units = new ArrayList<>();
    public List<HomeworkModel.WeeklyReport> weekly_reports = new ArrayList<>();
    public List<HomeworkModel.IntegralRecord> integral_records = new ArrayList<>();
    public List<HomeworkModel.VideoView> video_views = new ArrayList<>();
    public List<HomeworkModel.WhitePhone> white_phones = new ArrayList<>();

    // ---- runtime only ----
    public transient Clock clock = Clock.systemDefaultZone();
    final transient Map<String, Long> sessions = new HashMap<>();
    /** Pending SMS codes by stype + "|" + phone. */
    final transient Map<String, String> smsCodes = new HashMap<>();
    /** The last code sent to each phone, whatever its stype. */
    final transient Map<String, String> lastSms = new HashMap<>();
    final transient Set<String> uploadTokens = new LinkedHashSet<>();
    private final transient SecureRandom random = new SecureRandom();

    public static State load(Path seed) throws IOException {
        State s;
        try (Reader r = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
            s = Json.GSON.fromJson(r, State.class);
        }
        if (s == null) throw new IOException("empty seed file " + seed);
        for (Model.Link l : s.links) {
            if (s.parent(l.pid) == null || s.child(l.cid) == null) {
                throw new IOException("seed link to an unknown parent or child: pid " + l.pid + " cid " + l.cid);
            }
        }
        for (Model.Child c : s.children) {
            if (s.schoolClass(c.class_id) == null) throw new IOException("seed child " + c.cid + " has no class");
        }
        return s;
    }

    // ---- ids, time ----
    public long newId() {
        return next_id++;
    }

    public LocalDate today() {
        return LocalDate.now(clock);
    }

    public String now() {
        return LocalDateTime.now(clock).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    public String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    // ---- lookups ----
    public Model.Parent parent(long pid) {
        return parents.stream().filter(p -> p.pid == pid).findFirst().orElse(null);
    }

    public Model.Parent parentByPhone(String phone) {
        return parents.stream().filter(p -> p.phone.equals(phone)).findFirst().orElse(null);
    }

    public Model.Child child(long cid) {
        return children.stream().filter(c -> c.cid == cid).findFirst().orElse(null);
    }

    public Model.Child childByCuid(long cuid) {
        return children.stream().filter(c -> c.cuid == cuid).findFirst().orElse(null);
    }

    public Model.Child childByInviteCode(String code) {
        return children.stream().filter(c -> c.invite_code.equalsIgnoreCase(code)).findFirst().orElse(null);
    }

    public Model.SchoolClass schoolClass(long id) {
        return classes.stream().filter(c -> c.id == id).findFirst().orElse(null);
    }

    public Model.School school(long id) {
        return schools.stream().filter(s -> s.id == id).findFirst().orElse(null);
    }

    public Model.Grade grade(int id) {
        return grades.stream().filter(g -> g.id == id).findFirst().orElse(null);
    }

    public Model.Subject subject(long id) {
        return subjects.stream().filter(s -> s.id == id).findFirst().orElse(null);
    }

    public Model.Link link(long pid, long cid) {
        return links.stream().filter(l -> l.pid == pid && l.cid == cid).findFirst().orElse(null);
    }

    /** The parent's children in the order they were linked. */
    public List<Model.Child> childrenOf(long pid) {
        return links.stream().filter(l -> l.pid == pid).map(l -> child(l.cid)).filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /** Subject ids with a membership or trial of the child that covers today. */
    public List<Long> inUsedSubjectIds(long cuid) {
        String d = today().toString();
        return memberships.stream().filter(m -> m.cuid == cuid && m.start.compareTo(d) <= 0 && m.end.compareTo(d) >= 0)
                .map(m -> m.subject_id).distinct().collect(Collectors.toList());
    }

    /** Grades of the child's stage from its first grade up to the child's current one. */
    public List<Model.Grade> gradeRange(Model.Child c) {
        Model.Grade current = grade(schoolClass(c.class_id).grade_id);
        List<Model.Grade> out = new ArrayList<>();
        for (Model.Grade g : grades) {
            if (current != null && Objects.equals(g.stage, current.stage) && g.id <= current.id) out.add(g);
        }
        return out;
    }

    /** A child as the app's ParentsLoginResponse.Children reads it. */
    public Map<String, Object> childView(Model.Child c, String relation) {
        Model.SchoolClass k = schoolClass(c.class_id);
        Model.School school = school(k.school_id);
        Model.Grade g = grade(k.grade_id);
        List<Long> inUse = inUsedSubjectIds(c.cuid);
        List<Object> range = new ArrayList<>();
        for (Model.Grade r : gradeRange(c)) range.add(Json.obj("id", r.id, "name", r.name));
        return Json.obj("cid", c.cid, "cuid", c.cuid, "name", c.name, "childavatar", c.avatar,
                "relation", relation == null ? "" : relation,
                "gradeid", k.grade_id, "grade_name", g == null ? "" : g.name,
                "classid", k.id, "class_name", k.name,
                "sid", k.school_id, "school_name", school == null ? "" : school.name,
                "phonenumber", c.phone, "grade_range", range,
                "in_used_subject_ids", inUse, "is_vip", !inUse.isEmpty(),
                "subject_version_dict", subjectVersions(c));
    }

    /** The textbook version each subject of the child's class uses at its grade: [{id: subject id, name: version id}]. */
    public List<Object> subjectVersions(Model.Child c) {
        Model.SchoolClass k = schoolClass(c.class_id);
        List<Object> out = new ArrayList<>();
        for (long subjectId : k.subject_ids) {
            textbooks.stream().filter(b -> b.subject_id == subjectId && b.grade_id == k.grade_id).findFirst()
                    .ifPresent(b -> out.add(Json.obj("id", String.valueOf(subjectId), "name", String.valueOf(b.ver_id))));
        }
        return out;
    }

    // ---- sessions ----
    public String newSession(long pid) {
        String id = randomHex(16);
        sessions.put(id, pid);
        return id;
    }

    public Model.Parent parentBySession(String sessionId) {
        Long pid = sessionId == null ? null : sessions.get(sessionId);
        return pid == null ? null : parent(pid);
    }

    public void dropSession(String sessionId) {
        if (sessionId != null) sessions.remove(sessionId);
    }

    public void dropSessionsOf(long pid) {
        sessions.values().removeIf(v -> v == pid);
    }

    // ---- SMS codes ----
    /** Makes a 6-digit code for (phone, stype), remembers it and prints it (the stand-in's "SMS"). */
    public String sendSms(String phone, String stype) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(stype + "|" + phone, code);
        lastSms.put(phone, code);
        System.out.println("SMS code for " + phone + ": " + code);
        return code;
    }

    public boolean smsMatches(String phone, String stype, String code) {
        return code != null && code.equals(smsCodes.get(stype + "|" + phone));
    }

    public void consumeSms(String phone, String stype) {
        smsCodes.remove(stype + "|" + phone);
    }
}
