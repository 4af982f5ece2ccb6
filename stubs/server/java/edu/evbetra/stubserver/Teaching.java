// Part of the stand-in for the app's backend servers, which can't be had (stubs/server, named in the README).
package edu.evbetra.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import static edu.evbetra.stubserver.Json.obj;

/**
 * Part of the stand-in for the app's backend servers (see stubs/server).
 * Look-ups and figures over the teaching records (HomeworkModel) shared by the homework, report,
 * lesson and statistics routes: a child's result on a task, class averages and ranks, wrong
 * questions and weak points, and the several shapes in which the app reads a question.
 */
final class Teaching {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** The app's code for a task the teacher withdrew (also answered for a task that does not exist). */
    static final int REVOKED = 10001;

    private Teaching() {
    }

    // ---- look-ups ----

    static HomeworkModel.Task task(State s, long id) {
        HomeworkModel.Task t = s.tasks.stream().filter(x -> x.id == id).findFirst().orElse(null);
        if (t == null || !t.valid) throw new ApiException(REVOKED, "该作业已被老师撤回");
        return t;
    }

    static HomeworkModel.Question question(State s, long id) {
        return s.questions.stream().filter(x -> x.id == id).findFirst()
                .orElseThrow(() -> new ApiException(ApiException.NOT_FOUND, "题目不存在"));
    }

    static HomeworkModel.Question questionOrNull(State s, long id) {
        return s.questions.stream().filter(x -> x.id == id).findFirst().orElse(null);
    }

    static HomeworkModel.Lesson lesson(State s, long id) {
        return s.lessons.stream().filter(x -> x.id == id).findFirst()
                .orElseThrow(() -> new ApiException(ApiException.NOT_FOUND, "课程不存在"));
    }

    static HomeworkModel.KnowledgePoint kp(State s, long id) {
        return s.knowledge_points.stream().filter(x -> x.id == id).findFirst().orElse(null);
    }

    static HomeworkModel.Unit unit(State s, long id) {
        return s.textbook_units.stream().filter(x -> x.id == id).findFirst().orElse(null);
    }

    static Model.Textbook textbook(State s, long id) {
        return s.textbooks.stream().filter(x -> x.id == id).findFirst().orElse(null);
    }

    static HomeworkModel.Track track(State s, long taskId, long cuid) {
        return s.tasktracks.stream().filter(x -> x.task_id == taskId && x.cuid == cuid).findFirst()
                .orElseThrow(() -> new ApiException(ApiException.NOT_FOUND, "孩子没有这项作业"));
    }

    static HomeworkModel.Track trackById(State s, long id) {
        return s.tasktracks.stream().filter(x -> x.id == id).findFirst()
                .orElseThrow(() -> new ApiException(ApiException.NOT_FOUND, "作业记录不存在"));
    }

    /** The tracks of a task, one per child it was given to. */
    static List<HomeworkModel.Track> tracksOf(State s, HomeworkModel.Task t) {
        return s.tasktracks.stream().filter(x -> x.task_id == t.id).collect(Collectors.toList());
    }

    /** The child's tracks of tasks still given, newest task first. */
    static List<HomeworkModel.Track> childTracks(State s, long cuid) {
        return s.tasktracks.stream().filter(x -> x.cuid == cuid && taskOrNull(s, x.task_id) != null)
                .sorted(Comparator.comparing((HomeworkModel.Track x) -> taskOrNull(s, x.task_id).delivertime).reversed()
                        .thenComparing(x -> -x.id))
                .collect(Collectors.toList());
    }

    static HomeworkModel.Task taskOrNull(State s, long id) {
        return s.tasks.stream().filter(x -> x.id == id && x.valid).findFirst().orElse(null);
    }

    /** The session parent's child with this cuid (NOT_FOUND otherwise). */
    static Model.Child ownChild(State s, Request req, String param) {
        return ProductRoutes.ownChildByCuid(s, req.requireParent(), req.requireLong(param));
    }

    static String subjectName(State s, long id) {
        Model.Subject x = s.subject(id);
        return x == null ? "" : x.name;
    }

    static Model.Teacher teacher(State s, long uid) {
        return s.teachers.stream().filter(t -> t.uid == uid).findFirst().orElse(null);
    }

    /** A teacher's name, or the name of the parent who gave the task. */
    static String deliverName(State s, long uid) {
        Model.Teacher t = teacher(s, uid);
        if (t != null) return t.name;
        return s.parents.stream().filter(p -> p.puid == uid).map(p -> p.name).findFirst().orElse("");
    }

    static String schoolName(State s, long id) {
        Model.School x = s.school(id);
        return x == null ? "" : x.name;
    }

    static long epochSeconds(String time) {
        if (time == null || time.length() < 19) return 0;
        return LocalDateTime.parse(time.substring(0, 19), TIME).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    // ---- results ----

    static boolean done(HomeworkModel.Track t) {
        return t.finished == 1;
    }

    /** Whether the child answered the question right (false when not answered). */
    static boolean right(HomeworkModel.Track t, long qid) {
        List<HomeworkModel.SubAnswer> a = t.answers.get(String.valueOf(qid));
        return a != null && !a.isEmpty() && a.stream().allMatch(HomeworkModel.SubAnswer::right);
    }

    /** Share of the question's parts answered right, 0..1. */
    static double questionRatio(HomeworkModel.Track t, long qid) {
        List<HomeworkModel.SubAnswer> a = t.answers.get(String.valueOf(qid));
        return a == null || a.isEmpty() ? 0 : a.stream().mapToDouble(HomeworkModel.SubAnswer::ratio).average().orElse(0);
    }

    static List<Long> wrongQuestions(HomeworkModel.Task task, HomeworkModel.Track t) {
        if (t.finished == 0) return new ArrayList<>();
        return task.questions.stream().filter(q -> t.answers.containsKey(String.valueOf(q)) && !right(t, q))
                .collect(Collectors.toList());
    }

    /** Share of the task's questions answered right, 0..1 (tasks without questions: 1 once handed in). */
    static double ratio(HomeworkModel.Task task, HomeworkModel.Track t) {
        if (t.finished == 0) return 0;
        if (task.questions.isEmpty()) return 1;
        return task.questions.stream().filter(q -> right(t, q)).count() / (double) task.questions.size();
    }

    /** The class average of the task over the children who handed it in. */
    static double classRatio(State s, HomeworkModel.Task task) {
        return tracksOf(s, task).stream().filter(x -> x.finished > 0).mapToDouble(x -> ratio(task, x)).average().orElse(0);
    }

    static double classSpend(State s, HomeworkModel.Task task) {
        return tracksOf(s, task).stream().filter(x -> x.finished > 0).mapToInt(x -> x.spendtime).average().orElse(-1);
    }

    /** The finished tracks best first: higher ratio, then less time. */
    static List<HomeworkModel.Track> ranking(State s, HomeworkModel.Task task) {
        return tracksOf(s, task).stream().filter(x -> x.finished > 0)
                .sorted(Comparator.comparing((HomeworkModel.Track x) -> -ratio(task, x)).thenComparing(x -> x.spendtime))
                .collect(Collectors.toList());
    }

    /** 1-based rank of the track among the finished ones, 0 if it is not finished. */
    static int rank(State s, HomeworkModel.Task task, HomeworkModel.Track t) {
        return ranking(s, task).indexOf(t) + 1;
    }

    /** The child's ratio on the task of the same subject handed in just before this one, or -1. */
    static double lastRatio(State s, HomeworkModel.Task task, HomeworkModel.Track t) {
        for (HomeworkModel.Track x : childTracks(s, t.cuid)) {
            HomeworkModel.Task other = taskOrNull(s, x.task_id);
            if (other.subject_id == task.subject_id && x.finished > 0 && other.delivertime.compareTo(task.delivertime) < 0) {
                return ratio(other, x);
            }
        }
        return -1;
    }

    /** Knowledge points of the wrong questions of the track, most frequent first: {id, name, count}. */
    static List<Map<String, Object>> weakPoints(State s, HomeworkModel.Task task, HomeworkModel.Track t) {
        Map<Long, Integer> counts = new LinkedHashMap<>();
        for (long qid : wrongQuestions(task, t)) {
            HomeworkModel.Question q = questionOrNull(s, qid);
            if (q != null) for (long kp : q.kps) counts.merge(kp, 1, Integer::sum);
        }
        return kpCounts(s, counts);
    }

    static List<Map<String, Object>> kpCounts(State s, Map<Long, Integer> counts) {
        return counts.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue())
                .filter(e -> kp(s, e.getKey()) != null)
                .map(e -> obj("id", String.valueOf(e.getKey()), "name", kp(s, e.getKey()).name, "count", e.getValue()))
                .collect(Collectors.toList());
    }

    /** Every wrong answer of the child in the subject: question id -> number of times wrong. */
    static Map<Long, Integer> wrongCounts(State s, long cuid, long subjectId) {
        Map<Long, Integer> out = new LinkedHashMap<>();
        for (HomeworkModel.Track t : childTracks(s, cuid)) {
            HomeworkModel.Task task = taskOrNull(s, t.task_id);
            if (subjectId != 0 && task.subject_id != subjectId) continue;
            for (long q : wrongQuestions(task, t)) out.merge(q, 1, Integer::sum);
        }
        return out;
    }

    /** Weak knowledge points of the child in the subject: kp id -> wrong answers touching it. */
    static Map<Long, Integer> weakCounts(State s, long cuid, long subjectId, String after, String before) {
        Map<Long, Integer> out = new LinkedHashMap<>();
        for (HomeworkModel.Track t : childTracks(s, cuid)) {
            HomeworkModel.Task task = taskOrNull(s, t.task_id);
            if (subjectId != 0 && task.subject_id != subjectId) continue;
            if (after != null && t.finishtime.compareTo(after) < 0) continue;
            if (before != null && t.finishtime.compareTo(before) > 0) continue;
            for (long q : wrongQuestions(task, t)) {
                HomeworkModel.Question x = questionOrNull(s, q);
                if (x != null) for (long kp : x.kps) out.merge(kp, 1, Integer::sum);
            }
        }
        return out;
    }

    /** Whether every wrong answer of the question in the child's tracks has been corrected. */
    static boolean corrected(State s, long cuid, long qid) {
        return childTracks(s, cuid).stream().filter(t -> t.answers.containsKey(String.valueOf(qid)) && !right(t, qid))
                .allMatch(t -> t.revised.contains(qid));
    }

    /** The videos of the kind the children watched in the subject. */
    static long views(State s, List<Long> cuids, long subjectId, String kind) {
        return s.video_views.stream().filter(v -> cuids.contains(v.cuid) && v.subject_id == subjectId && kind.equals(v.kind)).count();
    }

    // ---- rights ----

    static int couldView(State s, long cuid, long subjectId) {
        return ProductRoutes.couldView(s, cuid, subjectId);
    }

    static int couldTry(State s, long cuid, long subjectId) {
        return ProductRoutes.couldTry(s, cuid, subjectId);
    }

    /** The membership product of the subject, 0 if none. */
    static long memberProduct(State s, long subjectId) {
        return s.products.stream().filter(x -> x.producttype == 1 && x.subject_id == subjectId).map(x -> (long) x.id)
                .findFirst().orElse(0L);
    }

    // ---- the shapes of a question ----

    static boolean isChoice(HomeworkModel.Question q) {
        return "choice".equals(q.type);
    }

    /** The answer as text: "2" or "0|2" for a choice question, else the JSON of the sub-answers. */
    static String answerText(HomeworkModel.Question q) {
        if (q.answer == null) return "";
        if (isChoice(q)) {
            List<String> parts = new ArrayList<>();
            for (JsonElement e : q.answer.getAsJsonArray()) parts.add(e.getAsString());
            return String.join("|", parts);
        }
        return Json.toJson(q.answer);
    }

    /** The type as a number: a choice question is 1, others their type id. */
    static int typeNumber(HomeworkModel.Question q) {
        return isChoice(q) ? 1 : Integer.parseInt(q.type);
    }

    /** The type key of the app's grouped maps: "choice" or the type id. */
    static String typeKey(HomeworkModel.Question q) {
        return q.type;
    }

    static List<Object> knowledgeList(State s, HomeworkModel.Question q, String idKey, String nameKey) {
        List<Object> out = new ArrayList<>();
        for (long id : q.kps) {
            HomeworkModel.KnowledgePoint k = kp(s, id);
            if (k != null) out.add(obj(idKey, String.valueOf(k.id), nameKey, k.name));
        }
        return out;
    }

    /** The textbook place of a unit as the app's sgttaglist items read it. */
    static List<Object> sgttags(State s, long unitId) {
        List<Object> out = new ArrayList<>();
        HomeworkModel.Unit u = unit(s, unitId);
        Model.Textbook b = u == null ? null : textbook(s, u.textbook_id);
        if (b != null) {
            out.add(obj("id", u.id, "textbookid", b.id, "textbookverid", b.ver_id, "textbookvolid", b.vol_id,
                    "textbookunitid", String.valueOf(u.id), "subjectid", b.subject_id, "gradeid", b.grade_id));
        }
        return out;
    }

    /** The chapter path of a unit: [{ver_name, grade_name, vol_name, sgttag_string:["chapter>>section"]}]. */
    static List<Object> sgttagNames(State s, long unitId) {
        List<Object> out = new ArrayList<>();
        HomeworkModel.Unit u = unit(s, unitId);
        Model.Textbook b = u == null ? null : textbook(s, u.textbook_id);
        if (b != null) {
            Model.Grade g = s.grade(b.grade_id);
            out.add(obj("ver_name", name(s.textbook_versions.stream().filter(v -> v.id == b.ver_id).map(v -> v.name)),
                    "grade_name", g == null ? "" : g.name,
                    "vol_name", name(s.volumes.stream().filter(v -> v.id == b.vol_id).map(v -> v.name)),
                    "sgttag_string", List.of(String.join(">>", unitPath(s, unitId)))));
        }
        return out;
    }

    /** The texts from the unit's chapter down to the unit, as the task detail's chapter lists them. */
    static List<String> unitPath(State s, long unitId) {
        List<String> path = new ArrayList<>();
        for (HomeworkModel.Unit x = unit(s, unitId); x != null; x = x.parent == 0 ? null : unit(s, x.parent)) path.add(0, x.text);
        return path;
    }

    private static String name(java.util.stream.Stream<String> names) {
        return names.findFirst().orElse("");
    }

    /** The fields every shape shares (QuestionDetailInfo, Homework.QuestionList, ShareLessonDetailInfo...). */
    static Map<String, Object> questionText(State s, HomeworkModel.Question q) {
        return obj("id", q.id, "subjectid", q.subject_id, "type", q.type, "name", q.name, "content", q.content,
                "answer", answerText(q), "explanation", q.explanation, "videourl", q.videourl, "listenurl", q.listenurl,
                "level", q.level, "choicecount", q.choicecount, "blankcount", q.blankcount, "requireprocess", "[]",
                "teachervisible", true, "is_published", true, "sgttaglist", sgttags(s, q.unit_id));
    }

    /** Questions grouped by type key as Homework.questions / ShareLessonDetailInfo.questions read them. */
    static Map<String, Object> groupedQuestions(State s, List<Long> qids) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (long id : qids) {
            HomeworkModel.Question q = questionOrNull(s, id);
            if (q == null) continue;
            @SuppressWarnings("unchecked")
            Map<String, Object> group = (Map<String, Object>) out.computeIfAbsent(q.type, k -> obj("retcode", 0,
                    "group_name", groupName(s, q), "questionlist", new ArrayList<>()));
            @SuppressWarnings("unchecked")
            List<Object> list = (List<Object>) group.get("questionlist");
            Map<String, Object> item = questionText(s, q);
            item.put("qtype", typeNumber(q));
            item.put("one_type", q.type);
            list.add(item);
        }
        return out;
    }

    static String groupName(State s, HomeworkModel.Question q) {
        if (isChoice(q)) return "选择题";
        return s.question_types.stream().filter(t -> String.valueOf(t.id).equals(q.type)).map(t -> t.name)
                .findFirst().orElse(q.type);
    }

    /**
     * The child's result on one question, as the task detail carries it: a choice question
     * [answer, seconds, right]; another type {id, tcr, tc, time, hassubjective, reviseret,
     * results:[{s, r, c, tcs, writeprocess}]}. Null before the child handed the task in.
     */
    static Object result(HomeworkModel.Task task, HomeworkModel.Track t, HomeworkModel.Question q) {
        List<HomeworkModel.SubAnswer> a = t.answers.get(String.valueOf(q.id));
        if (t.finished == 0 || a == null) return null;
        int time = task.questions.isEmpty() ? t.spendtime : t.spendtime / task.questions.size();
        if (isChoice(q)) {
            return Json.list(a.get(0).s.isEmpty() ? "" : a.get(0).s.get(0), time, right(t, q.id));
        }
        return obj("id", q.id, "tcr", questionRatio(t, q.id), "tc", a.stream().filter(HomeworkModel.SubAnswer::right).count(),
                "time", time, "hassubjective", a.stream().anyMatch(x -> !x.writeprocess.isEmpty()) ? 1 : 0,
                "reviseret", t.revised.contains(q.id) ? 1 : 0, "results", subResults(a));
    }

    static List<Object> subResults(List<HomeworkModel.SubAnswer> a) {
        List<Object> out = new ArrayList<>();
        for (HomeworkModel.SubAnswer x : a) {
            out.add(obj("s", x.s, "r", x.r, "c", x.ratio(), "tcs", 0, "writeprocess", x.writeprocess));
        }
        return out;
    }

    /** The raw question with the child's result, keyed for TaskDetailInfoOutput / ErrorQuestionInOneTaskDetail. */
    static Map<String, Object> questionWithResult(State s, HomeworkModel.Task task, HomeworkModel.Track t, HomeworkModel.Question q) {
        return obj("id", q.id, "subjectid", q.subject_id, "type", typeNumber(q), "qtype", "", "name", q.name,
                "content", q.content, "answer", q.answer, "explanation", q.explanation, "videourl", q.videourl,
                "listenurl", q.listenurl, "level", q.level, "choicecount", q.choicecount, "is_published", true,
                "teachervisible", false, "requireprocess", new JsonArray(), "sgttaglist", sgttags(s, q.unit_id),
                "result", result(task, t, q));
    }

    /** {"choice": {qid: q}, "<type>": {...}} plus the order list [{id, type}], for the given questions. */
    static Map<String, Object> questionMaps(State s, HomeworkModel.Task task, HomeworkModel.Track t, List<Long> qids) {
        Map<String, Object> groups = new LinkedHashMap<>();
        List<Object> order = new ArrayList<>();
        for (long id : qids) {
            HomeworkModel.Question q = questionOrNull(s, id);
            if (q == null) continue;
            @SuppressWarnings("unchecked")
            Map<String, Object> g = (Map<String, Object>) groups.computeIfAbsent(typeKey(q), k -> new LinkedHashMap<>());
            g.put(String.valueOf(q.id), questionWithResult(s, task, t, q));
            order.add(obj("id", q.id, "type", q.type));
        }
        return obj("questions", groups, "questionlist", order);
    }

    static List<Object> videos(List<HomeworkModel.Video> videos) {
        return videos.stream().map(v -> obj("url", v.url, "title", v.title)).collect(Collectors.toList());
    }

    static String videosJson(List<HomeworkModel.Video> videos) {
        return Json.toJson(videos(videos));
    }

    /** The videos of a task: its own, else its lesson's. */
    static List<HomeworkModel.Video> taskVideos(State s, HomeworkModel.Task t) {
        if (!t.videos.isEmpty() || t.lesson_id == 0) return t.videos;
        return s.lessons.stream().filter(l -> l.id == t.lesson_id).map(l -> l.videos).findFirst().orElse(t.videos);
    }

    static long taskUnit(State s, HomeworkModel.Task t) {
        if (t.lesson_id != 0) {
            HomeworkModel.Lesson l = s.lessons.stream().filter(x -> x.id == t.lesson_id).findFirst().orElse(null);
            if (l != null) return l.unit_id;
        }
        return t.questions.stream().map(id -> questionOrNull(s, id)).filter(Objects::nonNull).map(q -> q.unit_id)
                .findFirst().orElse(0L);
    }
}
