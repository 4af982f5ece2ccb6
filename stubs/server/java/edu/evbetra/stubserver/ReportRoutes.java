// Part of the stand-in for the app's backend servers, which can't be had (stubs/server, named in the README).
package edu.evbetra.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static edu.evbetra.stubserver.Json.obj;
import static edu.evbetra.stubserver.Json.ok;

/**
 * Part of the stand-in for the app's backend servers (see stubs/server).
 * Contract section 1.6 and the statistic routes of section 2 (GET parents/children/statistic/):
 * weekly reports, the wrong-question book (per subject, by page, by reference, the class report),
 * weak knowledge points (now and over time) and the chart of a subject's task ratios. All of it is
 * computed from the children's task tracks.
 */
public final class ReportRoutes {
    static final String PATH = "parents/children/statistic/";
    static final int REPORTS_PER_PAGE = 5;
    static final int PER_PAGE = 10;
    static final int CHART_SIZE = 5;

    private ReportRoutes() {
    }

    public static void register(Router r, State s) {
        r.get(PATH, "get_report_list", req -> weeklyReports(s, req));
        r.get(PATH, "m_get_student_failed_question_home_page", req -> errorReport(s, req));
        r.get(PATH, "m_getonesubjectfailedquestion", req -> errorPage(s, req));
        r.get(PATH, "getonesubjectfailedquestion", req -> errorsByReference(s, req));
        r.get(PATH, "getfailedquestionhomepagedata", req -> errorHome(s, req));
        r.get(PATH, "getchildweakknowledgepoint", req -> {
            Model.Child c = Teaching.ownChild(s, req, "cuid");
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> k : Teaching.kpCounts(s, Teaching.weakCounts(s, c.cuid, req.longParam("subjectid", 0), null, null))) {
                rows.add(obj("id", Long.parseLong((String) k.get("id")), "knowledgeid", k.get("id"),
                        "knowledgename", k.get("name"), "wrongcounter", k.get("count")));
            }
            return ok("data", obj("weakpoints", rows));
        });
        r.get(PATH, "stats_get_weak_history", req -> weakHistory(s, req));
        r.get(PATH, "getchildsubjecttaskcorrectratio", req -> history(s, req));
    }

    /** The child's weekly reports, newest first, by page (the report itself is a web page). */
    private static Object weeklyReports(State s, Request req) {
        Model.Child c = Teaching.ownChild(s, req, "user_id");
        List<HomeworkModel.WeeklyReport> all = s.weekly_reports.stream().filter(w -> w.cuid == c.cuid)
                .sorted(Comparator.comparing((HomeworkModel.WeeklyReport w) -> w.week_start).reversed())
                .collect(Collectors.toList());
        int pages = Math.max(1, (all.size() + REPORTS_PER_PAGE - 1) / REPORTS_PER_PAGE);
        int page = Math.max(1, req.intParam("page", 1));
        List<Object> rows = new ArrayList<>();
        for (int i = (page - 1) * REPORTS_PER_PAGE; i < Math.min(all.size(), page * REPORTS_PER_PAGE); i++) {
            HomeworkModel.WeeklyReport w = all.get(i);
            rows.add(obj("id", w.id, "week_start", w.week_start, "week_end", w.week_end, "week_num", w.week_num, "has_read", w.read));
        }
        return ok("total_page", pages, "current_page", page, "data", rows);
    }

    // ---- the wrong-question book ----

    /** A wrong question of the child: the question, the task it was last wrong in and when. */
    private static final class Wrong {
        HomeworkModel.Question q;
        HomeworkModel.Task task;
        String time;
        int times;
        boolean corrected;
    }

    /** The child's wrong questions in the subject, most recent first (0 = every subject). */
    private static List<Wrong> wrongs(State s, long cuid, long subjectId) {
        Map<Long, Wrong> out = new LinkedHashMap<>();
        for (HomeworkModel.Track t : Teaching.childTracks(s, cuid)) {
            HomeworkModel.Task task = Teaching.taskOrNull(s, t.task_id);
            if (subjectId != 0 && task.subject_id != subjectId) continue;
            for (long qid : Teaching.wrongQuestions(task, t)) {
                HomeworkModel.Question q = Teaching.questionOrNull(s, qid);
                if (q == null) continue;
                Wrong w = out.get(qid);
                if (w == null) {
                    w = new Wrong();
                    w.q = q;
                    w.task = task;
                    w.time = t.finishtime;
                    w.corrected = Teaching.corrected(s, cuid, qid);
                    out.put(qid, w);
                }
                w.times++;
            }
        }
        return new ArrayList<>(out.values());
    }

    private static int typeCode(HomeworkModel.Question q) {
        return Teaching.typeNumber(q);
    }

    private static Map<String, Object> wrongItem(State s, Wrong w, int couldView) {
        return obj("i", w.q.id, "t", typeCode(w.q), "id", w.q.id, "taskid", w.task.id, "content", w.q.content,
                "answer", Teaching.answerText(w.q), "explanation", w.q.explanation,
                "videourl", w.q.videourl, "listenurl", w.q.listenurl, "level", w.q.level,
                "choicecount", w.q.choicecount, "showview", couldView);
    }

    private static Object errorPage(State s, Request req) {
        Model.Child c = Teaching.ownChild(s, req, "studentuid");
        long subject = req.requireLong("subjectid");
        boolean corrected = req.intParam("correctstatus", 0) == 1;
        int page = Math.max(0, req.intParam("page", 0));
        int grade = req.intParam("grade_id", 0), tag = req.intParam("q_tag_id", -1);
        long a = req.longParam("create_before", 0), b = req.longParam("create_after", 0);
        List<Wrong> all = wrongs(s, c.cuid, subject);
        List<Wrong> shown = all.stream().filter(w -> w.corrected == corrected)
                .filter(w -> tag <= 0 || tag == Teaching.typeNumber(w.q))
                .filter(w -> grade == 0 || gradeOf(s, w.q) == grade)
                .filter(w -> a <= 0 || Teaching.epochSeconds(w.time) >= Math.min(a, b <= 0 ? a : b))
                .filter(w -> b <= 0 || Teaching.epochSeconds(w.time) <= Math.max(a, b))
                .collect(Collectors.toList());
        int couldView = Teaching.couldView(s, c.cuid, subject);
        List<Object> rows = shown.stream().skip((long) page * PER_PAGE).limit(PER_PAGE)
                .map(w -> (Object) wrongItem(s, w, couldView)).collect(Collectors.toList());
        return ok("couldview", couldView, "couldtry", Teaching.couldTry(s, c.cuid, subject),
                "has_more", shown.size() > (page + 1) * PER_PAGE,
                "correct_num", all.stream().filter(w -> w.corrected).count(),
                "uncorrect_num", all.stream().filter(w -> !w.corrected).count(), "data", rows);
    }

    private static int gradeOf(State s, HomeworkModel.Question q) {
        HomeworkModel.Unit u = Teaching.unit(s, q.unit_id);
        Model.Textbook b = u == null ? null : Teaching.textbook(s, u.textbook_id);
        return b == null ? 0 : b.grade_id;
    }

    /** The wrong questions named in targetlist [{t, i}], in that order. */
    private static Object errorsByReference(State s, Request req) {
        Model.Child c = Teaching.ownChild(s, req, "studentuid");
        long subject = req.requireLong("subjectid");
        JsonElement list;
        try {
            list = JsonParser.parseString(req.require("targetlist"));
        } catch (RuntimeException e) {
            throw new ApiException(ApiException.BAD_PARAM, "targetlist 格式不正确");
        }
        if (!list.isJsonArray()) throw new ApiException(ApiException.BAD_PARAM, "targetlist 格式不正确");
        Map<Long, Wrong> mine = new LinkedHashMap<>();
        for (Wrong w : wrongs(s, c.cuid, subject)) mine.put(w.q.id, w);
        int couldView = Teaching.couldView(s, c.cuid, subject);
        List<Object> rows = new ArrayList<>();
        for (JsonElement e : (JsonArray) list) {
            if (!e.isJsonObject() || !e.getAsJsonObject().has("i")) continue;
            Wrong w = mine.get(e.getAsJsonObject().get("i").getAsLong());
            if (w != null) rows.add(wrongItem(s, w, couldView));
        }
        return ok("data", rows);
    }

    /** Per subject of the child's class: wrong questions, corrected and not, as {t, i} lists. */
    private static Object errorHome(State s, Request req) {
        Model.Child c = Teaching.ownChild(s, req, "studentuid");
        List<Object> rows = new ArrayList<>();
        for (long subjectId : s.schoolClass(c.class_id).subject_ids) {
            List<Wrong> all = wrongs(s, c.cuid, subjectId);
            List<Object> corrected = new ArrayList<>(), uncorrect = new ArrayList<>();
            for (Wrong w : all) (w.corrected ? corrected : uncorrect).add(obj("t", typeCode(w.q), "i", w.q.id));
            Model.Subject subject = s.subject(subjectId);
            rows.add(obj("subjectid", subjectId, "subjectname", subject == null ? "" : subject.name,
                    "avatar", subject == null ? "" : subject.icon, "total_error_num", all.size(),
                    "failedquestions", obj("total_num", all.size(), "correct_num", corrected.size(), "uncorrect_num", uncorrect.size(),
                            "corrected", Json.toJson(corrected), "uncorrect", Json.toJson(uncorrect))));
        }
        return ok("data", rows);
    }

    /** The class, fewest uncorrected wrong questions first; rank_num is the child's place in that list. */
    private static Object errorReport(State s, Request req) {
        Model.Child c = Teaching.ownChild(s, req, "student_uid");
        long subject = req.requireLong("subject_id");
        List<Model.Child> classmates = s.children.stream().filter(x -> x.class_id == c.class_id).collect(Collectors.toList());
        Map<Model.Child, Integer> open = new LinkedHashMap<>();
        for (Model.Child x : classmates) open.put(x, (int) wrongs(s, x.cuid, subject).stream().filter(w -> !w.corrected).count());
        classmates.sort(Comparator.comparing((Model.Child x) -> open.get(x)).thenComparing(x -> x.cuid));
        List<Object> rows = new ArrayList<>();
        int rank = 0, position = 0, last = -1;
        for (int i = 0; i < classmates.size(); i++) {
            Model.Child x = classmates.get(i);
            if (open.get(x) != last) rank = i + 1;
            last = open.get(x);
            if (x == c) position = i + 1;
            rows.add(obj("num", open.get(x), "rank", rank, "student_name", x.name));
        }
        List<Wrong> mine = wrongs(s, c.cuid, subject);
        return ok("correct_num", mine.stream().filter(w -> w.corrected).count(),
                "uncorrect_num", mine.stream().filter(w -> !w.corrected).count(), "rank_num", position,
                "uncorrect_num_list_sorted", rows);
    }

    // ---- weak points over time, the ratio chart ----

    private static String time(long epochSeconds) {
        return LocalDateTime.ofInstant(Instant.ofEpochSecond(epochSeconds), ZoneId.systemDefault()).format(Teaching.TIME);
    }

    private static Object weakHistory(State s, Request req) {
        Model.Child c = Teaching.ownChild(s, req, "suid");
        long subject = req.requireLong("subject_id");
        long a = req.longParam("time_before", 0), b = req.longParam("time_after", 0);
        String from = a > 0 ? time(Math.min(a, b > 0 ? b : a)) : null, to = b > 0 ? time(Math.max(a, b)) : null;
        List<Map<String, Object>> weak = Teaching.kpCounts(s, Teaching.weakCounts(s, c.cuid, subject, from, to));
        int grade = req.intParam("grade_id", 0);
        if (grade != 0) {
            weak = weak.stream().filter(k -> {
                HomeworkModel.KnowledgePoint p = Teaching.kp(s, Long.parseLong((String) k.get("id")));
                return p != null && p.grade_id == grade;
            }).collect(Collectors.toList());
        }
        int count = Math.max(1, req.intParam("count", PER_PAGE)), page = Math.max(1, req.intParam("page", 1));
        List<Map<String, Object>> rows = weak.stream().skip((long) (page - 1) * count).limit(count).collect(Collectors.toList());
        return ok("couldview", Teaching.couldView(s, c.cuid, subject), "couldtry", Teaching.couldTry(s, c.cuid, subject),
                "weak_count", weak.size(), "page_count", Math.max(1, (weak.size() + count - 1) / count), "order_weak", rows,
                "grade_list", HomeworkRoutes.grades(s, c));
    }

    /**
     * Five finished tasks of the subject for the chart, newest first by the task's date (the app
     * reverses them): the newest five (lastid 0), those before lastid (direction 0) or after it (direction 1).
     */
    private static Object history(State s, Request req) {
        Model.Child c = Teaching.ownChild(s, req, "studentuid");
        long subject = req.requireLong("subjectid"), lastid = req.longParam("lastid", 0);
        boolean newer = req.intParam("direction", 0) == 1;
        List<HomeworkModel.Track> all = Teaching.childTracks(s, c.cuid).stream()
                .filter(t -> t.finished > 0 && Teaching.taskOrNull(s, t.task_id).subject_id == subject).collect(Collectors.toList());
        int at = lastid <= 0 ? -1 : all.stream().map(t -> t.id).collect(Collectors.toList()).indexOf(lastid);
        List<HomeworkModel.Track> pick = lastid > 0 && newer ? all.subList(Math.max(0, at - CHART_SIZE), Math.max(0, at))
                : all.subList(at + 1, Math.min(all.size(), at + 1 + CHART_SIZE));
        List<Object> items = new ArrayList<>();
        for (HomeworkModel.Track t : pick) {
            HomeworkModel.Task task = Teaching.taskOrNull(s, t.task_id);
            Map<String, Object> item = HomeworkRoutes.item(s, task, t);
            items.add(obj("id", t.id, "task_id", task.id, "tasktype", task.tasktype, "summary", item.get("summary"),
                    "task__description", task.description, "task__delivertime", item.get("task__delivertime"),
                    "correctratio", Teaching.ratio(task, t), "allcorrectratio", Teaching.classRatio(s, task),
                    "task__total_correct", item.get("task__total_correct"), "task__total_wrong", item.get("task__total_wrong")));
        }
        return ok("data", obj("items", items));
    }
}
