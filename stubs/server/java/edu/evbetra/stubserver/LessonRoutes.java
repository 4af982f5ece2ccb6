// Part of the stand-in for the app's backend servers, which can't be had (stubs/server, named in the README).
package edu.evbetra.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static edu.evbetra.stubserver.Json.obj;
import static edu.evbetra.stubserver.Json.ok;

/**
 * Part of the stand-in for the app's backend servers (see stubs/server).
 * Contract section 1.7 (comments on shared lessons are NewsRoutes'): question details, the
 * textbook version/grade/volume list and chapter trees, the platform's lessons per textbook unit
 * and per knowledge point, teachers' shared lessons (search, top teachers, detail, watch counts),
 * parents giving a lesson to their children, and the membership state of section 2 (subjectstatus).
 */
public final class LessonRoutes {
    static final String QUESTION = "parents/question/";
    static final String LESSON = "parents/lesson/";
    static final String BOOKS = "parents/vgsv/";
    static final int PER_PAGE = 20;
    private static final Pattern NUMBER = Pattern.compile("\\d+");
    private static final Pattern ID = Pattern.compile("\"id\"\\s*:\\s*(\\d+)");

    private LessonRoutes() {
    }

    public static void register(Router r, State s) {
        r.get(QUESTION, "m_getone", req -> questionDetail(s, req));
        r.get(QUESTION, "m_getmany", req -> {
            req.requireParent();
            String type = req.param("question_type", "");
            List<Object> rows = new ArrayList<>();
            for (long id : numbers(req.require("qidlist"))) {
                HomeworkModel.Question q = Teaching.questionOrNull(s, id);
                if (q == null || (!type.isEmpty() && !type.equals(q.type))) continue;
                rows.add(obj("id", q.id, "subjectid", q.subject_id, "name", q.name, "content", q.content,
                        "explanation", q.explanation, "videourl", q.videourl, "level", q.level));
            }
            return ok("questionlist", rows);
        });
        r.get(LESSON, "getpklessonsforonchild", req -> kpLessons(s, req));
        r.get(LESSON, "get_max_watchcount_shared_lesson", req -> topTeachers(s, req));
        r.get(LESSON, "m_getbootunit_lesson", req -> unitLesson(s, req));
        r.get(LESSON, "search_shared_lesson", req -> searchShared(s, req));
        r.get(LESSON, "m_preview", req -> sharedDetail(s, req));
        r.post(LESSON, "add_task", req -> giveLesson(s, req));
        r.post(LESSON, "add_shared_lesson_watchcount", req -> {
            req.requireParent();
            HomeworkModel.Lesson l = Teaching.lesson(s, req.requireLong("id"));
            l.watchcount++;
            return ok("watchcount", l.watchcount);
        });
        r.get(BOOKS, "get_svgv", req -> {
            req.requireParent();
            return ok("list", books(s));
        });
        r.get(BOOKS, "getbookunit", req -> bookUnits(s, req));
        r.get("parents/product/", "subjectstatus", req -> memberStatus(s, req));
    }

    /** Every run of digits in the text, e.g. "[12,15]" or "[[5,\"A\"]]" -> 12, 15 / 5. */
    static List<Long> numbers(String text) {
        List<Long> out = new ArrayList<>();
        Matcher m = NUMBER.matcher(text);
        while (m.find()) out.add(Long.parseLong(m.group()));
        return out;
    }

    /** The session parent's child for a rights check, or null when the request names none. */
    private static Model.Child optionalChild(State s, Request req, String param) {
        long cuid = req.longParam(param, 0);
        Model.Parent p = req.requireParent();
        return cuid == 0 ? null : ProductRoutes.ownChildByCuid(s, p, cuid);
    }

    /** couldview for a child, or for any of the parent's children when none is named. */
    private static int couldView(State s, Request req, Model.Child c, long subjectId) {
        if (c != null) return Teaching.couldView(s, c.cuid, subjectId);
        return s.childrenOf(req.requireParent().pid).stream().anyMatch(x -> Teaching.couldView(s, x.cuid, subjectId) == 1) ? 1 : 0;
    }

    private static int couldTry(State s, Request req, Model.Child c, long subjectId) {
        if (c != null) return Teaching.couldTry(s, c.cuid, subjectId);
        return s.childrenOf(req.requireParent().pid).stream().anyMatch(x -> Teaching.couldTry(s, x.cuid, subjectId) == 1) ? 1 : 0;
    }

    // ---- questions ----

    private static Object questionDetail(State s, Request req) {
        Model.Child c = optionalChild(s, req, "suid");
        HomeworkModel.Question q = Teaching.question(s, req.requireLong("qid"));
        int view = couldView(s, req, c, q.subject_id);
        Map<String, Object> reply = ok("couldview", view, "couldtry", couldTry(s, req, c, q.subject_id),
                "product_id", Teaching.memberProduct(s, q.subject_id), "producttype", 1);
        reply.putAll(Teaching.questionText(s, q));
        reply.put("subjectId", q.subject_id);
        reply.put("knowlege_list", Teaching.knowledgeList(s, q, "id", "name"));
        return reply;
    }

    // ---- lessons ----

    private static Map<String, Object> lessonItem(HomeworkModel.Lesson l) {
        return obj("id", l.id, "name", l.name, "knowledgedesc", l.knowledgedesc, "videoobjlist", Teaching.videosJson(l.videos));
    }

    /** The lessons explaining a knowledge point (or the knowledge points of question qid). */
    private static Object kpLessons(State s, Request req) {
        Model.Child c = optionalChild(s, req, "cuid");
        Set<Long> kps = new LinkedHashSet<>();
        long kpid = req.longParam("kpid", 0);
        if (kpid != 0) kps.add(kpid);
        long qid = req.longParam("qid", 0);
        if (qid > 0 && Teaching.questionOrNull(s, qid) != null) kps.addAll(Teaching.question(s, qid).kps);
        if (kps.isEmpty()) throw new ApiException(ApiException.BAD_PARAM, "缺少参数 kpid");
        List<HomeworkModel.Lesson> lessons = s.lessons.stream().filter(l -> l.kps.stream().anyMatch(kps::contains))
                .sorted(Comparator.comparing((HomeworkModel.Lesson l) -> l.author_uid != 0).thenComparing(l -> l.id))
                .collect(Collectors.toList());
        HomeworkModel.KnowledgePoint k = Teaching.kp(s, kps.iterator().next());
        long subject = k != null ? k.subject_id : lessons.isEmpty() ? 0 : lessons.get(0).subject_id;
        return ok("couldview", couldView(s, req, c, subject), "couldtry", couldTry(s, req, c, subject),
                "product", Teaching.memberProduct(s, subject), "producttype", 1,
                "lessons", lessons.stream().map(l -> (Object) lessonItem(l)).collect(Collectors.toList()));
    }

    /** Teachers whose shared lessons are watched most, with their most watched lesson. */
    private static Object topTeachers(State s, Request req) {
        req.requireParent();
        long subject = req.longParam("subject_id", 0);
        int max = req.intParam("max_num", 3);
        Map<Long, HomeworkModel.Lesson> best = new LinkedHashMap<>();
        Map<Long, Integer> watched = new LinkedHashMap<>();
        for (HomeworkModel.Lesson l : s.lessons) {
            if (!l.shared || l.author_uid == 0 || (subject != 0 && l.subject_id != subject)) continue;
            watched.merge(l.author_uid, l.watchcount, Integer::sum);
            HomeworkModel.Lesson b = best.get(l.author_uid);
            if (b == null || l.watchcount > b.watchcount) best.put(l.author_uid, l);
        }
        List<Object> rows = watched.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).limit(Math.max(1, max))
                .map(e -> {
                    Model.Teacher t = Teaching.teacher(s, e.getKey());
                    HomeworkModel.Lesson l = best.get(e.getKey());
                    return (Object) obj("user_id", e.getKey(), "realname", t == null ? "" : t.name, "avatar_url", t == null ? "" : t.avatar,
                            "schoolname", t == null ? "" : Teaching.schoolName(s, t.school_id), "subject_id", l.subject_id,
                            "subject_name", Teaching.subjectName(s, l.subject_id), "lesson_id", l.id, "watch_count", e.getValue());
                }).collect(Collectors.toList());
        return ok("teachers", rows);
    }

    /** The platform's lesson for a textbook unit (a teacher's shared one when the platform has none). */
    private static Object unitLesson(State s, Request req) {
        Model.Child c = optionalChild(s, req, "student_uid");
        long unitId = req.requireLong("textbookunitid");
        long subject = req.longParam("subjectid", 0);
        HomeworkModel.Lesson l = s.lessons.stream().filter(x -> x.unit_id == unitId && (subject == 0 || x.subject_id == subject))
                .min(Comparator.comparing((HomeworkModel.Lesson x) -> x.author_uid != 0).thenComparing(x -> x.id))
                .orElseThrow(() -> new ApiException(ApiException.NOT_FOUND, "该章节暂无讲解"));
        int view = couldView(s, req, c, l.subject_id);
        List<Integer> levels = l.questions.stream().map(id -> Teaching.questionOrNull(s, id)).filter(q -> q != null)
                .map(q -> q.level).distinct().sorted().collect(Collectors.toList());
        // showview 1: the unit has a lesson (without a membership the app shows it locked)
        return ok("couldview", view, "couldtry", couldTry(s, req, c, l.subject_id), "showview", 1,
                "name", l.name, "subjectid", l.subject_id, "desc", l.desc, "knowledgedesc", l.knowledgedesc,
                "lessontype", l.lessontype, "quizcontent", quiz(s, l), "quiztype", 0, "videoobjlist", Teaching.videosJson(l.videos),
                "sgttaglist", Teaching.sgttags(s, l.unit_id), "sgttaglist_name", Teaching.sgttagNames(s, l.unit_id),
                "level_list", levels, "create_time", HomeworkRoutes.iso(l.create_time));
    }

    /** The lesson's practice as the app reads it: {"questionList": [[type, [{id, level}...]]...]}, choice first. */
    private static String quiz(State s, HomeworkModel.Lesson l) {
        Map<String, List<Object>> byType = new java.util.TreeMap<>(
                Comparator.comparing((String t) -> !"choice".equals(t)).thenComparing(t -> t));
        for (long id : l.questions) {
            HomeworkModel.Question q = Teaching.questionOrNull(s, id);
            if (q != null) byType.computeIfAbsent(q.type, k -> new ArrayList<>()).add(obj("id", q.id, "level", q.level));
        }
        List<Object> groups = new ArrayList<>();
        byType.forEach((type, qs) -> groups.add(Json.list(type, qs)));
        return Json.toJson(obj("questionList", groups));
    }

    /** Values of a filter sent as a JSON array of strings (["12"]) or as a bare value. */
    private static Set<String> filterValues(Request req, String name) {
        Set<String> out = new LinkedHashSet<>();
        for (long n : numbers(req.param(name, ""))) out.add(String.valueOf(n));
        return out;
    }

    private static Object searchShared(State s, Request req) {
        req.requireParent();
        Set<String> vers = filterValues(req, "textbookverid"), vols = filterValues(req, "textbookvolid"),
                grades = filterValues(req, "gradeid"), units = filterValues(req, "textbookunitid");
        long subject = req.longParam("subjectid", 0), school = req.longParam("schoolid", 0);
        long teacherUid = req.longParam("teacher_uid", 0), teacherId = req.longParam("teacherid", 0);
        String key = req.param("search_key", "").trim();
        List<HomeworkModel.Lesson> found = new ArrayList<>();
        for (HomeworkModel.Lesson l : s.lessons) {
            if (!l.shared || l.author_uid == 0) continue;
            Model.Teacher t = Teaching.teacher(s, l.author_uid);
            HomeworkModel.Unit u = Teaching.unit(s, l.unit_id);
            Model.Textbook b = u == null ? null : Teaching.textbook(s, u.textbook_id);
            if (subject != 0 && l.subject_id != subject) continue;
            if (!grades.isEmpty() && !grades.contains(String.valueOf(l.grade_id))) continue;
            if (!vers.isEmpty() && (b == null || !vers.contains(String.valueOf(b.ver_id)))) continue;
            if (!vols.isEmpty() && (b == null || !vols.contains(String.valueOf(b.vol_id)))) continue;
            if (!units.isEmpty() && !units.contains(String.valueOf(l.unit_id))
                    && (u == null || !units.contains(String.valueOf(u.parent)))) continue;
            if (teacherUid != 0 && l.author_uid != teacherUid) continue;
            if (teacherId != 0 && (t == null || t.id != teacherId)) continue;
            if (school != 0 && (t == null || t.school_id != school)) continue;
            if (!key.isEmpty() && !l.name.contains(key) && (t == null || !t.name.contains(key))
                    && l.kps.stream().map(id -> Teaching.kp(s, id)).noneMatch(k -> k != null && k.name.contains(key))) continue;
            found.add(l);
        }
        if ("create_time".equals(req.param("order_type"))) {
            found.sort(Comparator.comparing((HomeworkModel.Lesson l) -> l.create_time).reversed());
        } else {
            found.sort(Comparator.comparing((HomeworkModel.Lesson l) -> -l.watchcount));
        }
        int count = Math.max(1, req.intParam("count", PER_PAGE)), page = Math.max(1, req.intParam("page", 1));
        List<Object> rows = found.stream().skip((long) (page - 1) * count).limit(count).map(l -> {
            Model.Teacher t = Teaching.teacher(s, l.author_uid);
            return (Object) obj("id", l.id, "name", l.name, "teacher_name", t == null ? "" : t.name,
                    "school_name", t == null ? "" : Teaching.schoolName(s, t.school_id), "avatar_url", t == null ? "" : t.avatar,
                    "subjectid", l.subject_id, "watchcount", l.watchcount, "usedcount", l.usedcount,
                    "create_time", HomeworkRoutes.iso(l.create_time), "authorid", l.author_uid, "authortype", 1,
                    "sharedstatus", 1, "verifydesc", "");
        }).collect(Collectors.toList());
        return ok("lesson_count", found.size(), "lesson_page_count", Math.max(1, (found.size() + count - 1) / count),
                "lesson_list", rows);
    }

    private static Object sharedDetail(State s, Request req) {
        HomeworkModel.Lesson l = Teaching.lesson(s, req.requireLong("id"));
        Model.Teacher t = Teaching.teacher(s, l.author_uid);
        int view = couldView(s, req, null, l.subject_id);
        Map<String, Object> lessonobj = obj("retcode", 0, "name", l.name, "desc", l.desc, "knowledgedesc", l.knowledgedesc,
                "videoobjlist", Teaching.videosJson(l.videos), "teacher_name", t == null ? "" : t.name,
                "school_name", t == null ? "" : Teaching.schoolName(s, t.school_id), "subjectid", l.subject_id,
                "lessontype", l.lessontype, "lessonType", l.lessontype, "quizcontent", "", "quiztype", 0, "sharedstatus", l.shared ? 1 : 0,
                "sgttaglist", Teaching.sgttags(s, l.unit_id), "sgttaglist_name", Teaching.sgttagNames(s, l.unit_id),
                "create_time", HomeworkRoutes.iso(l.create_time));
        return ok("couldview", view, "couldtry", couldTry(s, req, null, l.subject_id), "lessonobj", lessonobj,
                "questions", Teaching.groupedQuestions(s, l.questions));
    }

    /** A parent gives a lesson (with its questions) to some of their children: a new task and a track each. */
    private static Object giveLesson(State s, Request req) {
        Model.Parent p = req.requireParent();
        HomeworkModel.Lesson l = Teaching.lesson(s, req.requireLong("lessonid"));
        List<Model.Child> kids = new ArrayList<>();
        JsonElement recipients;
        try {
            recipients = JsonParser.parseString(req.require("recipients"));
        } catch (RuntimeException e) {
            throw new ApiException(ApiException.BAD_PARAM, "请选择孩子");
        }
        if (!recipients.isJsonArray() || ((JsonArray) recipients).size() == 0) throw new ApiException(ApiException.BAD_PARAM, "请选择孩子");
        for (JsonElement e : (JsonArray) recipients) {
            long cuid = e.isJsonArray() ? e.getAsJsonArray().get(0).getAsLong() : e.getAsLong();
            kids.add(ProductRoutes.ownChildByCuid(s, p, cuid));
        }
        List<Long> questions = new ArrayList<>();
        Matcher m = ID.matcher(req.param("questionlist", ""));
        while (m.find()) {
            long id = Long.parseLong(m.group(1));
            if (Teaching.questionOrNull(s, id) != null && !questions.contains(id)) questions.add(id);
        }
        LocalDateTime now = LocalDateTime.now(s.clock);
        HomeworkModel.Task t = new HomeworkModel.Task();
        t.id = s.newId();
        t.tasktype = 2;
        t.subject_id = req.longParam("subjectid", l.subject_id);
        t.deliver_uid = p.puid;
        t.name = l.name;
        t.description = req.param("desc", "");
        t.delivertime = now.format(Teaching.TIME);
        t.deadlinetime = now.plusDays(2).format(Teaching.TIME);
        t.suggestspendtime = req.intParam("suggestspendtime", 30);
        t.questions = questions;
        t.lesson_id = l.id;
        for (Model.Child c : kids) {
            t.recipients.add(c.cuid);
            HomeworkModel.Track k = new HomeworkModel.Track();
            k.id = s.newId();
            k.task_id = t.id;
            k.cuid = c.cuid;
            s.tasktracks.add(k);
        }
        s.tasks.add(t);
        l.usedcount++;
        return ok("msg", "发布成功", "taskid", t.id);
    }

    // ---- textbooks ----

    private static String name(List<? extends Object> list, long id) {
        for (Object o : list) {
            if (o instanceof Model.TextbookVersion && ((Model.TextbookVersion) o).id == id) return ((Model.TextbookVersion) o).name;
            if (o instanceof Model.Volume && ((Model.Volume) o).id == id) return ((Model.Volume) o).name;
        }
        return "";
    }

    /** subject -> version -> grade -> volume, over all textbooks (those without units show an empty tree). */
    private static List<Object> books(State s) {
        Map<Long, Map<Long, Map<Integer, List<Long>>>> tree = new LinkedHashMap<>();
        s.textbooks.stream().sorted(Comparator.comparing((Model.Textbook b) -> b.subject_id).thenComparing(b -> b.ver_id)
                .thenComparing(b -> b.grade_id).thenComparing(b -> b.vol_id))
                .forEach(b -> tree.computeIfAbsent(b.subject_id, k -> new LinkedHashMap<>()).computeIfAbsent(b.ver_id, k -> new LinkedHashMap<>())
                        .computeIfAbsent(b.grade_id, k -> new ArrayList<>()).add(b.vol_id));
        List<Object> out = new ArrayList<>();
        tree.forEach((subject, vers) -> {
            List<Object> verList = new ArrayList<>();
            vers.forEach((ver, grades) -> {
                List<Object> gradeList = new ArrayList<>();
                grades.forEach((grade, vols) -> {
                    Model.Grade g = s.grade(grade);
                    gradeList.add(obj("grade_id", grade, "grade_name", g == null ? "" : g.name,
                            "vol_list", vols.stream().map(v -> (Object) obj("vol_id", v, "vol_name", name(s.volumes, v))).collect(Collectors.toList())));
                });
                verList.add(obj("ver_id", ver, "ver_name", name(s.textbook_versions, ver), "grade_list", gradeList));
            });
            out.add(obj("subject_id", subject, "subject_name", Teaching.subjectName(s, subject), "ver_list", verList));
        });
        return out;
    }

    /**
     * The units of one textbook as a flat tree (parent "#" for chapters). A section's level is the
     * child's stars on it (0-3 by the share of its questions answered right) and count the number
     * of those questions; a chapter's level is 1 and count its lessons.
     */
    private static Object bookUnits(State s, Request req) {
        req.requireParent();
        long subject = req.requireLong("subjectid");
        long ver = req.requireLong("verid"), vol = req.requireLong("volid"), grade = req.requireLong("gradeid");
        Model.Textbook b = s.textbooks.stream().filter(x -> x.subject_id == subject && x.ver_id == ver && x.vol_id == vol
                && x.grade_id == grade).findFirst().orElseThrow(() -> new ApiException(ApiException.NOT_FOUND, "没有找到这本教材"));
        long cuid = req.longParam("user_id", 0);
        if (cuid != 0) ProductRoutes.ownChildByCuid(s, req.requireParent(), cuid);
        List<Object> content = new ArrayList<>();
        for (HomeworkModel.Unit u : s.textbook_units) {
            if (u.textbook_id != b.id) continue;
            boolean leaf = s.textbook_units.stream().noneMatch(x -> x.parent == u.id);
            int level = 1, count = (int) s.lessons.stream().filter(l -> l.unit_id == u.id || unitParent(s, l.unit_id) == u.id).count();
            if (leaf) {
                List<HomeworkModel.Question> qs = s.questions.stream().filter(q -> q.unit_id == u.id).collect(Collectors.toList());
                count = (int) qs.stream().filter(q -> cuid != 0 && rightOnce(s, cuid, q.id)).count();
                level = qs.isEmpty() ? 0 : (int) Math.round(3.0 * count / qs.size());
            }
            content.add(obj("id", String.valueOf(u.id), "text", u.text, "parent", u.parent == 0 ? "#" : String.valueOf(u.parent),
                    "level", level, "count", count));
        }
        return ok("id", b.id, "content", content);
    }

    private static long unitParent(State s, long unitId) {
        HomeworkModel.Unit u = Teaching.unit(s, unitId);
        return u == null ? 0 : u.parent;
    }

    private static boolean rightOnce(State s, long cuid, long qid) {
        return Teaching.childTracks(s, cuid).stream().anyMatch(t -> Teaching.right(t, qid));
    }

    // ---- section 2: membership state of children for a subject ----

    /** Per child in cids: nothing when never a member, status 1 while a membership runs, 2 once it ended. */
    private static Object memberStatus(State s, Request req) {
        Model.Parent p = req.requireParent();
        long subject = req.requireLong("subjectid");
        String today = s.today().toString();
        List<Object> rows = new ArrayList<>();
        for (long cuid : numbers(req.require("cids"))) {
            Model.Child c = ProductRoutes.ownChildByCuid(s, p, cuid);
            List<Model.Membership> ms = s.memberships.stream().filter(m -> m.cuid == cuid && m.subject_id == subject)
                    .sorted(Comparator.comparing((Model.Membership m) -> m.end).reversed()).collect(Collectors.toList());
            if (ms.isEmpty()) continue;
            Model.Membership m = ms.get(0);
            boolean active = m.start.compareTo(today) <= 0 && m.end.compareTo(today) >= 0;
            long days = active ? java.time.temporal.ChronoUnit.DAYS.between(s.today(), java.time.LocalDate.parse(m.end)) + 1 : 0;
            String product = s.products.stream().filter(x -> x.id == m.product_id).map(x -> ProductRoutes.productName(s, x))
                    .findFirst().orElse(Teaching.subjectName(s, subject) + "会员");
            rows.add(obj("cid", c.cid, "status", active ? 1 : 2, "product_id", m.product_id, "product_name", product,
                    "product_producttype", 1, "purchasetype", m.trial ? 2 : 1, "effctivedays", days, "effectiveenddate", m.end));
        }
        return ok("data", rows);
    }
}
