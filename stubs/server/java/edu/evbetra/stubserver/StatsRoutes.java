// Part of the stand-in for the app's backend servers, which can't be had (stubs/server, named in the README).
package edu.evbetra.stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.ToDoubleFunction;
import java.util.stream.Collectors;

import static edu.evbetra.stubserver.Json.obj;
import static edu.evbetra.stubserver.Json.ok;

/**
 * Part of the stand-in for the app's backend servers (see stubs/server).
 * Contract section 5 (statistics, https on the same host): a school's subjects, grades and
 * classes, and the figures of teachers, classes and students, computed from the same tasks and
 * tracks the parents' screens show. Rates are 0..1 and -1 where there is nothing to count:
 * rate_submit = tracks handed in / tracks, rate_check = marked (finished 1) / handed in,
 * rate_correct = average task ratio, rate_reviseret = corrected / wrong answers; scores are paper
 * tasks' ratios x 100 (score_month: the last 30 days; the app's mid-term and final exams have no
 * counterpart here, so their counts are 0).
 */
public final class StatsRoutes {
    static final String STATS = "general/stats/";
    static final int PER_PAGE = 20;

    private StatsRoutes() {
    }

    public static void register(Router r, State s) {
        r.get("general/yj_schools/", "get_subject_grade_class_info", req -> schoolInfo(s, req));
        r.get(STATS, "get_teacher_stats", req -> teacherStats(s, req));
        r.get(STATS, "get_class_stats", req -> classStats(s, req));
        r.get(STATS, "get_students_stats", req -> studentStats(s, req));
    }

    /** The school asked for, which must be one of the session parent's children's schools. */
    private static Model.School school(State s, Request req) {
        Model.Parent p = req.requireParent();
        Set<Long> mine = s.childrenOf(p.pid).stream().map(c -> s.schoolClass(c.class_id).school_id).collect(Collectors.toCollection(LinkedHashSet::new));
        long id = req.longParam("school_id", 0);
        if (id == 0 && !mine.isEmpty()) id = mine.iterator().next();
        if (!mine.contains(id)) throw new ApiException(ApiException.DENIED, "没有查看该学校统计的权限");
        return s.school(id);
    }

    /** A class; wrapped (the teacher and student rows show grade initial + "(" + name + ")"): its number alone. */
    static Map<String, Object> classItem(State s, Model.SchoolClass k, boolean wrapped) {
        Model.Grade g = s.grade(k.grade_id);
        String grade = g == null ? "" : g.name;
        String name = wrapped ? k.name.replaceAll("\\D", "") : k.name;
        return obj("id", k.id, "name", name, "grade_id", k.grade_id, "grade_name", grade, "grade__name", grade);
    }

    private static Object schoolInfo(State s, Request req) {
        Model.School school = school(s, req);
        List<Model.SchoolClass> classes = s.classes.stream().filter(k -> k.school_id == school.id)
                .sorted(Comparator.comparing((Model.SchoolClass k) -> k.grade_id).thenComparing(k -> k.id)).collect(Collectors.toList());
        Set<Long> subjects = new LinkedHashSet<>();
        classes.forEach(k -> subjects.addAll(k.subject_ids));
        Map<Integer, List<Object>> byGrade = new LinkedHashMap<>();
        for (Model.SchoolClass k : classes) byGrade.computeIfAbsent(k.grade_id, g -> new ArrayList<>()).add(classItem(s, k, false));
        List<Object> grades = new ArrayList<>();
        byGrade.forEach((g, list) -> grades.add(obj("id", g, "name", s.grade(g) == null ? "" : s.grade(g).name, "class_list", list)));
        return ok("subject_info", subjects.stream().sorted().map(id -> (Object) obj("id", id, "name", Teaching.subjectName(s, id)))
                .collect(Collectors.toList()), "grade_info", grades);
    }

    // ---- figures over a set of tracks ----

    /** The figures of a group of tracks of one subject (a teacher's, a class's or a student's). */
    private static Map<String, Object> figures(State s, List<HomeworkModel.Track> tracks) {
        List<HomeworkModel.Track> handed = tracks.stream().filter(t -> t.finished > 0).collect(Collectors.toList());
        int wrong = 0, revised = 0, questions = 0;
        for (HomeworkModel.Track t : handed) {
            HomeworkModel.Task task = Teaching.taskOrNull(s, t.task_id);
            List<Long> w = Teaching.wrongQuestions(task, t);
            wrong += w.size();
            revised += (int) w.stream().filter(t.revised::contains).count();
            questions += t.answers.size();
        }
        String monthAgo = s.today().minusDays(30).toString();
        List<Double> papers = new ArrayList<>(), month = new ArrayList<>();
        for (HomeworkModel.Track t : handed) {
            HomeworkModel.Task task = Teaching.taskOrNull(s, t.task_id);
            if (!"paper".equals(task.result_from)) continue;
            papers.add(Teaching.ratio(task, t) * 100);
            if (task.delivertime.compareTo(monthAgo) >= 0) month.add(Teaching.ratio(task, t) * 100);
        }
        Map<String, Object> m = obj(
                "rate_submit", tracks.isEmpty() ? -1 : handed.size() / (double) tracks.size(),
                "rate_check", handed.isEmpty() ? -1 : handed.stream().filter(t -> t.finished == 1).count() / (double) handed.size(),
                "rate_correct", handed.isEmpty() ? -1 : handed.stream().mapToDouble(t -> Teaching.ratio(Teaching.taskOrNull(s, t.task_id), t)).average().orElse(-1),
                "rate_reviseret", wrong == 0 ? -1 : revised / (double) wrong,
                "score_month", month.stream().mapToDouble(Double::doubleValue).average().orElse(0), "count_month", month.size(),
                "score_middle", 0, "count_middle", 0, "score_end", 0, "count_end", 0,
                "score_avg", papers.stream().mapToDouble(Double::doubleValue).average().orElse(-1),
                "question_count", questions);
        return m;
    }

    /** Tracks of teachers' tasks (not those parents gave) of the subject. */
    private static List<HomeworkModel.Track> tracks(State s, long subjectId, java.util.function.Predicate<HomeworkModel.Track> which) {
        return s.tasktracks.stream().filter(t -> {
            HomeworkModel.Task task = Teaching.taskOrNull(s, t.task_id);
            return task != null && Teaching.teacher(s, task.deliver_uid) != null && (subjectId == 0 || task.subject_id == subjectId)
                    && which.test(t);
        }).collect(Collectors.toList());
    }

    /** Sorts the rows by order_by (reverse 1 = largest first, the default), ranks them and cuts the page. */
    private static Map<String, Object> page(Request req, List<Map<String, Object>> rows, String orderBy) {
        ToDoubleFunction<Map<String, Object>> key = m -> m.get(orderBy) instanceof Number ? ((Number) m.get(orderBy)).doubleValue() : 0;
        boolean desc = req.intParam("reverse", 1) != 0;
        rows.sort((a, b) -> desc ? Double.compare(key.applyAsDouble(b), key.applyAsDouble(a)) : Double.compare(key.applyAsDouble(a), key.applyAsDouble(b)));
        List<Map<String, Object>> ranked = new ArrayList<>(rows);
        ranked.sort((a, b) -> Double.compare(key.applyAsDouble(b), key.applyAsDouble(a)));
        for (Map<String, Object> m : rows) {
            double v = key.applyAsDouble(m);
            m.put("rank", 1 + (int) ranked.stream().filter(x -> key.applyAsDouble(x) > v).count());
        }
        int count = Math.max(1, req.intParam("count", PER_PAGE)), page = Math.max(1, req.intParam("page", 1));
        int pages = Math.max(1, (rows.size() + count - 1) / count);
        List<Object> data = rows.stream().skip((long) (page - 1) * count).limit(count).collect(Collectors.toList());
        return ok("current_page", page, "total_page", pages, "data", data);
    }

    private static Object teacherStats(State s, Request req) {
        Model.School school = school(s, req);
        long subject = req.requireLong("subject_id");
        int grade = req.intParam("grade_id", 0);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Model.Teacher t : s.teachers) {
            if (t.school_id != school.id || t.subject_id != subject) continue;
            List<Model.SchoolClass> classes = t.class_ids.stream().map(s::schoolClass).filter(k -> k != null && (grade == 0 || k.grade_id == grade))
                    .sorted(Comparator.comparing((Model.SchoolClass k) -> k.grade_id).thenComparing(k -> k.id)).collect(Collectors.toList());
            if (classes.isEmpty()) continue;
            List<Long> ids = classes.stream().map(k -> k.id).collect(Collectors.toList());
            List<HomeworkModel.Track> mine = tracks(s, subject, k -> Teaching.taskOrNull(s, k.task_id).deliver_uid == t.uid
                    && ids.contains(s.childByCuid(k.cuid).class_id));
            Map<String, Object> row = figures(s, mine);
            row.putAll(obj("teacher_uid", t.uid, "teacher_info", obj("id", t.id, "user_id", t.uid, "realname", t.name),
                    "count_task", mine.stream().map(k -> k.task_id).distinct().count(),
                    "count_lesson", s.lessons.stream().filter(l -> l.author_uid == t.uid && l.shared).count(),
                    "class_info", classes.stream().map(k -> (Object) classItem(s, k, true)).collect(Collectors.toList()), "class_id_list", ids));
            rows.add(row);
        }
        return page(req, rows, req.param("order_by", "count_task"));
    }

    private static Object classStats(State s, Request req) {
        Model.School school = school(s, req);
        long subject = req.requireLong("subject_id");
        int grade = req.intParam("grade_id", 0);
        long classId = req.longParam("class_id", 0);
        String sub = req.require("sub_action");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Model.SchoolClass k : s.classes) {
            if (k.school_id != school.id || !k.subject_ids.contains(subject) || (grade != 0 && k.grade_id != grade)
                    || (classId != 0 && k.id != classId)) continue;
            List<Model.Child> students = s.children.stream().filter(c -> c.class_id == k.id).collect(Collectors.toList());
            List<HomeworkModel.Track> mine = tracks(s, subject, t -> s.childByCuid(t.cuid).class_id == k.id);
            Map<String, Object> row = figures(s, mine);
            int n = Math.max(1, students.size());
            List<HomeworkModel.Task> tasks = mine.stream().map(t -> Teaching.taskOrNull(s, t.task_id)).distinct().collect(Collectors.toList());
            row.putAll(obj("class_info", classItem(s, k, false),
                    "task_online", tasks.stream().filter(t -> t.tasktype == 1 && !"paper".equals(t.result_from)).count(),
                    "task_paper", tasks.stream().filter(t -> "paper".equals(t.result_from)).count(),
                    "task_preview", tasks.stream().filter(t -> t.tasktype == 6).count(),
                    "view_lesson", Math.round(mine.stream().filter(t -> t.finished > 0 && Teaching.taskOrNull(s, t.task_id).lesson_id != 0).count() / (double) n),
                    "view_question", Math.round(Teaching.views(s, students.stream().map(c -> c.cuid).collect(Collectors.toList()),
                            subject, "question") / (double) n),
                    "question_count", Math.round(((Number) row.get("question_count")).intValue() / (double) n)));
            if ("study_analysis".equals(sub)) row.put("weakpoints", classWeakPoints(s, students, subject));
            rows.add(row);
        }
        String orderBy = sub.startsWith("class_stats") || "study_analysis".equals(sub) ? "rate_correct" : sub;
        return page(req, rows, orderBy);
    }

    /** The class's weak points: wrong answers touching each, the students concerned, wrong answers per student. */
    private static List<Object> classWeakPoints(State s, List<Model.Child> students, long subject) {
        Map<Long, Integer> count = new LinkedHashMap<>(), who = new LinkedHashMap<>();
        for (Model.Child c : students) {
            Map<Long, Integer> mine = Teaching.weakCounts(s, c.cuid, subject, null, null);
            mine.forEach((kp, n) -> {
                count.merge(kp, n, Integer::sum);
                who.merge(kp, 1, Integer::sum);
            });
        }
        return count.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).filter(e -> Teaching.kp(s, e.getKey()) != null)
                .map(e -> (Object) obj("id", String.valueOf(e.getKey()), "name", Teaching.kp(s, e.getKey()).name, "count", e.getValue(),
                        "student_count", who.get(e.getKey()), "wrong_avg", e.getValue() / (double) who.get(e.getKey())))
                .collect(Collectors.toList());
    }

    private static Object studentStats(State s, Request req) {
        Model.School school = school(s, req);
        long subject = req.requireLong("subject_id");
        // ClassDetailActivity asks for one class; the student tab (StudentActivity) for the whole
        // school, or one grade of it, without a class_id.
        long classId = req.longParam("class_id", 0);
        int grade = req.intParam("grade_id", 0);
        if (classId != 0 && (s.schoolClass(classId) == null || s.schoolClass(classId).school_id != school.id)) {
            throw new ApiException(ApiException.NOT_FOUND, "班级不存在");
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Model.Child c : s.children) {
            Model.SchoolClass k = s.schoolClass(c.class_id);
            if (k == null || k.school_id != school.id || (classId != 0 && k.id != classId) || (grade != 0 && k.grade_id != grade)) continue;
            Map<String, Object> row = figures(s, tracks(s, subject, t -> t.cuid == c.cuid));
            row.put("student_info", obj("id", c.cid, "user_id", c.cuid, "realname", c.name, "classid", k.id));
            row.put("class_info", classItem(s, k, true));
            rows.add(row);
        }
        return page(req, rows, req.param("order_by", "rate_correct"));
    }
}
