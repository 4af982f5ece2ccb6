// Part of the stand-in for the app's backend servers, which can't be had (stubs/server, named in the README).
package edu.evbetra.stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static edu.evbetra.stubserver.Json.obj;
import static edu.evbetra.stubserver.Json.ok;

/**
 * Part of the stand-in for the app's backend servers (see stubs/server).
 * Contract section 1.5 and the parents/previewtask/ routes of section 2 (ParentApi): a child's task
 * lists, the result of one task (detail, rank, per-question ratios, diagnosis, weak points, one
 * question, the wrong ones), the task content, lesson records, subject rank and statistics, the
 * child's activity feed, and what parents do with tasks (check, urge, mark seen).
 */
public final class HomeworkRoutes {
    static final String PATH = "parents/previewtask/";
    static final String TASK_RESULT = "parents/children/taskresult/";
    static final int PER_PAGE = 10;
    /** deliver_ut of a task a parent gave (the app hides class figures for it); teachers' tasks 2. */
    static final int BY_PARENT = 3;

    private HomeworkRoutes() {
    }

    public static void register(Router r, State s) {
        r.get(PATH, "get_students_tasks_need_confirm", req -> ok("need_confirm",
                waitingForParent(s, req.requireParent()).findAny().isPresent()));
        r.get(PATH, "get_students_tasks_need_confirm_list", req -> {
            long lastid = req.longParam("lastid", 0);
            List<HomeworkModel.Track> all = waitingForParent(s, req.requireParent())
                    .filter(t -> lastid <= 0 || t.id < lastid).sorted(Comparator.comparing((HomeworkModel.Track t) -> -t.id))
                    .collect(Collectors.toList());
            return ok("hasmore", all.size() > PER_PAGE, "retlist", items(s, all.subList(0, Math.min(PER_PAGE, all.size()))));
        });
        r.get(PATH, "list_child_tasktrack", req -> taskList(s, req));
        r.get(PATH, "getonechildtaskhome", req -> childHome(s, req));
        r.get(PATH, "listchildonesubjecttasks", req -> subjectTasks(s, req));
        r.get(PATH, "get_one_student_one_task_detail_info", req -> taskDetail(s, req));
        r.get(PATH, "get_task_info", req -> taskRank(s, req));
        r.get(PATH, "get_task_ratio_info", req -> questionRatios(s, req));
        r.get(PATH, "get_task_diagnosis", req -> diagnosis(s, req));
        r.get(PATH, "get_task_weak", req -> taskWeak(s, req));
        r.get(PATH, "get_task_student_question_info", req -> studentQuestion(s, req));
        r.get(PATH, "get_one_student_one_task_failed_question_info", req -> wrongInTask(s, req));
        r.get(PATH, "preview", req -> preview(s, req));
        r.get(PATH, "get_child_tasktrack_record", req -> lessonRecords(s, req));
        r.get(PATH, "get_child_rank_by_grade", req -> subjectRank(s, req));
        r.get(PATH, "get_child_statistics_by_grade", req -> subjectStatistics(s, req));
        r.get(PATH, "childactivitytrack", req -> activity(s, req));
        r.get(PATH, "subjectstable", req -> {
            Map<String, Object> subjects = new LinkedHashMap<>();
            for (Model.Subject x : s.subjects) {
                subjects.put(String.valueOf(x.id), obj("id", x.id, "name", x.name, "is_on", x.is_on,
                        "subject_type", x.subject_type, "avatar", x.icon));
            }
            return ok("subjects", subjects);
        });
        // ParentApi.getNotice (section 2): the home banner, one page per pinned article.
        r.get("parents/tpnotice/", "get_my_notice", req -> {
            req.requireParent();
            String host = req.headers.getOrDefault("host", "localhost");
            List<Object> rows = s.articles.stream().filter(a -> a.is_top)
                    .map(a -> (Object) obj("id", a.id, "type", 1, "title", a.title, "img", a.abstract_img,
                            "detail_page", "https://" + host + "/news/index.html?id=" + a.id))
                    .collect(Collectors.toList());
            return ok("retlist", rows);
        });
        // The contract cannot tell which of the two paths confirm_task and hasten_correct use.
        for (String path : new String[]{PATH, TASK_RESULT}) {
            r.post(path, "confirm_task", req -> confirm(s, req));
            r.post(path, "hasten_correct", req -> hasten(s, req));
        }
        r.post(PATH, "onetaskseen", req -> seen(s, req));
    }

    // ---- lists ----

    private static java.util.stream.Stream<HomeworkModel.Track> waitingForParent(State s, Model.Parent p) {
        List<Long> mine = s.childrenOf(p.pid).stream().map(c -> c.cuid).collect(Collectors.toList());
        return s.tasktracks.stream().filter(t -> t.finished == 3 && mine.contains(t.cuid) && Teaching.taskOrNull(s, t.task_id) != null);
    }

    private static List<Object> items(State s, List<HomeworkModel.Track> tracks) {
        return tracks.stream().map(t -> (Object) item(s, Teaching.taskOrNull(s, t.task_id), t)).collect(Collectors.toList());
    }

    /** One track as the app's task list items read it (LatestTaskItem, OneTaskItem, OneUnCheckItem). */
    static Map<String, Object> item(State s, HomeworkModel.Task task, HomeworkModel.Track t) {
        int wrong = Teaching.wrongQuestions(task, t).size();
        int correct = t.finished == 0 ? 0 : task.questions.size() - wrong;
        boolean byParent = Teaching.teacher(s, task.deliver_uid) == null;
        return obj("id", t.id, "task_id", task.id, "recipient_id", t.cuid, "resourcename", task.name,
                "tasktype", task.tasktype, "result_from", task.result_from, "finished", t.finished,
                "correctratio", Teaching.ratio(task, t), "delivertime", iso(task.delivertime), "starttime", iso(t.starttime),
                "finishtime", iso(t.finishtime), "ishastenning", t.hastening ? 1 : 0, "notified", t.notified,
                "deliver_ut", byParent ? BY_PARENT : 2, "deliverid", task.deliver_uid,
                "delivername", Teaching.deliverName(s, task.deliver_uid),
                "summary", Json.toJson(obj("correct", correct, "wrong", wrong)), "needtocheck", t.finished == 3 ? 1 : 0,
                "parentsalreadyseen", Json.toJson(t.seen_by), "spendTime", t.spendtime,
                "resultresourceid", task.lesson_id, "task__relatedresourceid", task.lesson_id,
                "task__subjectid", task.subject_id, "task__description", task.description,
                "task__delivertime", iso(task.delivertime), "task__deadlinetime", iso(task.deadlinetime),
                "task__suggestspendtime", task.suggestspendtime, "task__total_correct", correct, "task__total_wrong", wrong);
    }

    /** "yyyy-MM-dd HH:mm:ss" as the app parses times: "yyyy-MM-dd'T'HH:mm:ss.SSS" ("" stays ""). */
    static String iso(String time) {
        if (time == null || time.isEmpty()) return "";
        return time.length() >= 19 ? time.substring(0, 10) + "T" + time.substring(11, 19) + ".000" : time;
    }

    private static Object taskList(State s, Request req) {
        Model.Child c = Teaching.ownChild(s, req, "studentuid");
        long lastid = req.longParam("lastid", 0), subject = req.longParam("subjectid", -1);
        int finished = req.intParam("finished", -1), tasktype = req.intParam("tasktype", -1);
        String from = req.param("result_from", "");
        List<HomeworkModel.Track> page = Teaching.childTracks(s, c.cuid).stream().filter(t -> {
            HomeworkModel.Task task = Teaching.taskOrNull(s, t.task_id);
            return (lastid <= 0 || t.id < lastid) && (subject <= 0 || task.subject_id == subject)
                    && (finished < 0 || t.finished == finished) && (tasktype < 0 || task.tasktype == tasktype)
                    && (from.isEmpty() || from.equals(task.result_from));
        }).sorted(Comparator.comparing((HomeworkModel.Track t) -> -t.id)).limit(PER_PAGE).collect(Collectors.toList());
        return ok("retlist", items(s, page));
    }

    /** The subjects of the child's class with teacher, class and child ratios and the three newest tasks. */
    private static Object childHome(State s, Request req) {
        Model.Child c = Teaching.ownChild(s, req, "studentuid");
        Model.SchoolClass k = s.schoolClass(c.class_id);
        List<Object> rows = new ArrayList<>();
        for (long subjectId : k.subject_ids) {
            List<HomeworkModel.Track> mine = Teaching.childTracks(s, c.cuid).stream()
                    .filter(t -> Teaching.taskOrNull(s, t.task_id).subject_id == subjectId).collect(Collectors.toList());
            Model.Teacher teacher = s.teachers.stream().filter(t -> t.subject_id == subjectId && t.class_ids.contains(k.id))
                    .findFirst().orElse(null);
            List<Object> latest = mine.stream().limit(3).map(t -> (Object) item(s, Teaching.taskOrNull(s, t.task_id), t))
                    .collect(Collectors.toList());
            rows.add(obj("id", subjectId, "name", Teaching.subjectName(s, subjectId),
                    "teacher_name", teacher == null ? "" : teacher.name, "avatar", teacher == null ? "" : teacher.avatar,
                    "hasnew", mine.stream().anyMatch(t -> !t.notified) ? 1 : 0,
                    "class_ratio", mine.stream().map(t -> Teaching.taskOrNull(s, t.task_id)).mapToDouble(x -> Teaching.classRatio(s, x))
                            .average().orElse(0),
                    "student_ratio", mine.stream().filter(t -> t.finished > 0)
                            .mapToDouble(t -> Teaching.ratio(Teaching.taskOrNull(s, t.task_id), t)).average().orElse(0),
                    "hashastentask", mine.stream().anyMatch(t -> t.hastening) ? 1 : 0, "latesttasks", latest));
        }
        return ok("retlist", rows);
    }

    /** One subject's tasks of the child, newest first, after lastid; retcode 2 for a subject the child does not have. */
    private static Object subjectTasks(State s, Request req) {
        Model.Child c = Teaching.ownChild(s, req, "studentuid");
        long subject = req.requireLong("subjectid"), lastid = req.longParam("lastid", 0);
        if (!s.schoolClass(c.class_id).subject_ids.contains(subject)) {
            throw new ApiException(2, "孩子所在班级没有这门课");
        }
        int finished = req.intParam("finished", -1);
        long before = req.longParam("createtimebefore", 0), after = req.longParam("createtimeafter", 0);
        List<HomeworkModel.Track> all = Teaching.childTracks(s, c.cuid).stream().filter(t -> {
            HomeworkModel.Task task = Teaching.taskOrNull(s, t.task_id);
            long at = Teaching.epochSeconds(task.delivertime);
            return task.subject_id == subject && (lastid <= 0 || t.id < lastid) && (finished < 0 || t.finished == finished)
                    && (before <= 0 || at <= before) && (after <= 0 || at >= after);
        }).sorted(Comparator.comparing((HomeworkModel.Track t) -> -t.id)).collect(Collectors.toList());
        return ok("hasmore", all.size() > PER_PAGE, "retlist", items(s, all.subList(0, Math.min(PER_PAGE, all.size()))));
    }

    // ---- one task ----

    /** The task and the track of the session's child suid (or studentuid). */
    private static HomeworkModel.Track ownTrack(State s, Request req, HomeworkModel.Task task) {
        String key = req.param("suid") != null ? "suid" : "studentuid";
        Model.Child c = Teaching.ownChild(s, req, key);
        return Teaching.track(s, task.id, c.cuid);
    }

    private static Object taskDetail(State s, Request req) {
        HomeworkModel.Task task = Teaching.task(s, req.requireLong("taskid"));
        HomeworkModel.Track t = ownTrack(s, req, task);
        Map<String, Object> reply = ok("subject_id", task.subject_id, "task_type", task.tasktype,
                "couldview", Teaching.couldView(s, t.cuid, task.subject_id), "couldtry", Teaching.couldTry(s, t.cuid, task.subject_id),
                "videoobjlist", Teaching.videos(Teaching.taskVideos(s, task)),
                "result", obj("result_from", task.result_from, "voice_list", t.voice_list));
        reply.putAll(Teaching.questionMaps(s, task, t, task.questions));
        List<Long> wrong = Teaching.wrongQuestions(task, t);
        double last = Teaching.lastRatio(s, task, t);
        List<Object> booktexts = new ArrayList<>();
        for (HomeworkModel.BookText b : task.booktexts) {
            booktexts.add(obj("name", b.name, "summary", b.summary, "img", b.img, "sentence_summary", b.sentence_summary));
        }
        long unit = Teaching.taskUnit(s, task);
        List<Object> chapters = new ArrayList<>();
        List<Object> names = Teaching.sgttagNames(s, unit);
        List<Object> tags = Teaching.sgttags(s, unit);
        if (!tags.isEmpty()) {
            @SuppressWarnings("unchecked")
            Map<String, Object> chapter = new LinkedHashMap<>((Map<String, Object>) tags.get(0));
            // show_flag 1: the unit has a lesson to explain it (parents/lesson/ m_getbootunit_lesson)
            chapter.putAll(obj("show_flag", s.lessons.stream().anyMatch(l -> l.unit_id == unit) ? 1 : 0, "sgttag_string", Teaching.unitPath(s, unit),
                    "ver_name", ((Map<?, ?>) names.get(0)).get("ver_name"), "grade_name", ((Map<?, ?>) names.get(0)).get("grade_name"),
                    "vol_name", ((Map<?, ?>) names.get(0)).get("vol_name")));
            chapters.add(chapter);
        }
        reply.put("task_detail_info", obj("tasktrackid", t.id, "finished", t.finished, "resource_name", task.name,
                "description", task.description, "resource_knowledge_desc", task.knowledge_desc,
                "deliver_time", iso(task.delivertime), "start_time", iso(t.starttime), "finish_time", iso(t.finishtime),
                "deliver_ut", Teaching.teacher(s, task.deliver_uid) == null ? BY_PARENT : 2,
                "correct_num", wrong.stream().filter(q -> t.revised.contains(q)).count(), "total_error", wrong.size(),
                "student_correctratio", Teaching.ratio(task, t), "student_last_correctratio", last < 0 ? Teaching.ratio(task, t) : last,
                "class_correctratio_avg", Teaching.classRatio(s, task),
                "student_spendtime", t.finished == 0 ? -1 : t.spendtime, "class_spendtime_avg", Teaching.classSpend(s, task),
                "suggestspendtime", task.suggestspendtime, "currweakknowledgepoint", Teaching.weakPoints(s, task, t),
                "booktext_list", booktexts, "sgttaglist_data", chapters));
        return reply;
    }

    private static Object taskRank(State s, Request req) {
        HomeworkModel.Task task = Teaching.task(s, req.requireLong("taskid"));
        HomeworkModel.Track t = ownTrack(s, req, task);
        List<Long> wrong = Teaching.wrongQuestions(task, t);
        long revised = wrong.stream().filter(q -> t.revised.contains(q)).count();
        long checked = task.questions.stream().filter(q -> t.answers.containsKey(String.valueOf(q))).count();
        return ok("question_num", task.questions.size(), "check_num", t.finished == 2 ? 0 : checked,
                "correct_num", t.finished == 0 ? 0 : task.questions.size() - wrong.size(),
                "wrong_num", wrong.size(), "reviseret_num", revised,
                "weak_num", Teaching.weakPoints(s, task, t).size(), "rank", Teaching.rank(s, task, t),
                "task_num", Teaching.tracksOf(s, task).size(), "ratio", Teaching.ratio(task, t),
                "avg_ratio", Teaching.classRatio(s, task), "total_wrong_choice_num",
                wrong.stream().filter(q -> Teaching.isChoice(Teaching.question(s, q))).count(), "description", task.description);
    }

    /** The child's and the class's ratio per question, grouped by type: ratios [{type: [items]}]. */
    private static Object questionRatios(State s, Request req) {
        HomeworkModel.Task task = Teaching.task(s, req.requireLong("taskid"));
        HomeworkModel.Track t = ownTrack(s, req, task);
        List<HomeworkModel.Track> all = Teaching.tracksOf(s, task).stream().filter(x -> x.finished > 0).collect(Collectors.toList());
        Map<String, List<Object>> byType = new LinkedHashMap<>();
        int index = 0;
        for (long id : task.questions) {
            HomeworkModel.Question q = Teaching.question(s, id);
            double avg = all.stream().mapToDouble(x -> Teaching.questionRatio(x, id)).average().orElse(0);
            byType.computeIfAbsent(q.type, k -> new ArrayList<>()).add(obj("id", q.id, "qid", q.id, "index", index++,
                    "qtype", q.type, "ratio", Teaching.questionRatio(t, id), "ratio_avg", avg,
                    "is_check", t.answers.containsKey(String.valueOf(id)) && t.finished != 2 ? 1 : 0));
        }
        List<Object> ratios = byType.entrySet().stream().map(e -> (Object) obj(e.getKey(), e.getValue())).collect(Collectors.toList());
        return ok("total_number", task.questions.size(), "ratios", ratios);
    }

    private static Object diagnosis(State s, Request req) {
        HomeworkModel.Task task = Teaching.task(s, req.requireLong("taskid"));
        HomeworkModel.Track t = ownTrack(s, req, task);
        List<HomeworkModel.Track> done = Teaching.ranking(s, task);
        double ratio = Teaching.ratio(task, t), avg = Teaching.classRatio(s, task);
        List<Map<String, Object>> weak = Teaching.weakPoints(s, task, t);
        String diagnosis = t.finished == 0 ? "孩子还没有完成这项作业。"
                : "本次正确率" + Math.round(ratio * 100) + "%，" + (Math.abs(ratio - avg) < 0.0001 ? "持平于" : ratio > avg ? "高于" : "低于") + "班级平均（"
                + Math.round(avg * 100) + "%）。" + (weak.isEmpty() ? "没有发现薄弱知识点，继续保持。"
                : "需要加强：" + weak.stream().map(w -> (String) w.get("name")).collect(Collectors.joining("、")) + "。");
        Map<String, List<Object>> groups = new LinkedHashMap<>();
        for (String g : new String[]{"excellent_ratio_user", "good_ratio_user", "pass_ratio_user", "bad_ratio_user"}) {
            groups.put(g, new ArrayList<>());
        }
        for (HomeworkModel.Track x : done) {
            double r = Teaching.ratio(task, x);
            Model.Child c = s.childByCuid(x.cuid);
            String g = r >= 0.9 ? "excellent_ratio_user" : r >= 0.75 ? "good_ratio_user" : r >= 0.6 ? "pass_ratio_user" : "bad_ratio_user";
            groups.get(g).add(obj("user_id", x.cuid, "name", c == null ? "" : c.name, "avatar", c == null ? "" : c.avatar, "ratio", r));
        }
        return ok("couldview", Teaching.couldView(s, t.cuid, task.subject_id), "couldtry", Teaching.couldTry(s, t.cuid, task.subject_id),
                "ratio", ratio, "avg_ratio", avg,
                "max_ratio", done.stream().mapToDouble(x -> Teaching.ratio(task, x)).max().orElse(0),
                "time", t.spendtime, "avg_time", Math.max(0, Teaching.classSpend(s, task)),
                "best_time", done.stream().mapToInt(x -> x.spendtime).min().orElse(0),
                "rank", Teaching.rank(s, task, t), "task_num", Teaching.tracksOf(s, task).size(),
                "diagnosis", diagnosis, "order_weak", weak, "score_info", groups);
    }

    private static Object taskWeak(State s, Request req) {
        HomeworkModel.Task task = Teaching.task(s, req.requireLong("taskid"));
        HomeworkModel.Track t = ownTrack(s, req, task);
        List<Map<String, Object>> weak = Teaching.weakPoints(s, task, t);
        return ok("couldview", Teaching.couldView(s, t.cuid, task.subject_id), "couldtry", Teaching.couldTry(s, t.cuid, task.subject_id),
                "weak_count", weak.size(), "page_count", 1, "order_weak", weak, "grade_list", grades(s, s.childByCuid(t.cuid)));
    }

    static List<Object> grades(State s, Model.Child c) {
        return s.gradeRange(c).stream().map(g -> (Object) obj("id", g.id, "name", g.name)).collect(Collectors.toList());
    }

    /** The child's answer to one question of the task, with the correct answer and knowledge points. */
    private static Object studentQuestion(State s, Request req) {
        HomeworkModel.Task task = Teaching.task(s, req.requireLong("taskid"));
        HomeworkModel.Track t = ownTrack(s, req, task);
        HomeworkModel.Question q = Teaching.question(s, req.requireLong("qid"));
        if (!task.questions.contains(q.id)) throw new ApiException(ApiException.NOT_FOUND, "作业中没有这道题");
        List<HomeworkModel.SubAnswer> a = t.answers.get(String.valueOf(q.id));
        List<Object> wkps = new ArrayList<>();
        if (a != null && !Teaching.right(t, q.id)) wkps = Teaching.knowledgeList(s, q, "knowledgeid", "knowledgename");
        int couldView = Teaching.couldView(s, t.cuid, task.subject_id);
        return ok("couldview", couldView, "couldtry", Teaching.couldTry(s, t.cuid, task.subject_id),
                "product_id", Teaching.memberProduct(s, task.subject_id), "producttype", 1,
                "task_id", task.id, "subject_id", task.subject_id, "qid", q.id, "qtype", q.type,
                "index", req.intParam("index", task.questions.indexOf(q.id) + 1), "count", task.questions.size(),
                "content", q.content, "answer", q.answer, "explanation", q.explanation,
                "videourl", q.videourl, "listenurl", q.listenurl, "level", q.level,
                "kps", Teaching.knowledgeList(s, q, "knowledgeid", "knowledgename"), "wkps", wkps,
                "results", a == null ? new ArrayList<>() : Teaching.subResults(a), "is_paper", "paper".equals(task.result_from) ? 1 : 0);
    }

    private static Object wrongInTask(State s, Request req) {
        HomeworkModel.Task task = Teaching.task(s, req.requireLong("taskid"));
        HomeworkModel.Track t = ownTrack(s, req, task);
        Map<String, Object> reply = ok("couldview", Teaching.couldView(s, t.cuid, task.subject_id),
                "couldtry", Teaching.couldTry(s, t.cuid, task.subject_id),
                "product_id", Teaching.memberProduct(s, task.subject_id), "producttype", 1, "subject_id", task.subject_id);
        reply.putAll(Teaching.questionMaps(s, task, t, Teaching.wrongQuestions(task, t)));
        return reply;
    }

    /** The task content (no child needed): task_info and the questions grouped by type. */
    private static Object preview(State s, Request req) {
        HomeworkModel.Task task = Teaching.task(s, req.requireLong("taskid"));
        if (req.parent() == null) throw new ApiException(ApiException.NOT_LOGGED_IN, "not logged in");
        HomeworkModel.Lesson lesson = task.lesson_id == 0 ? null : Teaching.lesson(s, task.lesson_id);
        List<Object> desc = new ArrayList<>();
        if (lesson != null) desc.add(obj("title", lesson.name, "content", lesson.knowledgedesc));
        Model.Teacher teacher = Teaching.teacher(s, task.deliver_uid);
        Map<String, Object> info = obj("subjectid", task.subject_id, "subject_name", Teaching.subjectName(s, task.subject_id),
                "tasktype", task.tasktype, "relatedresourceid", task.lesson_id, "relatedresourcename", lesson == null ? task.name : lesson.name,
                "relatedresourceknowledgedesc", task.knowledge_desc.isEmpty() ? Json.toJson(desc) : task.knowledge_desc, "deliver_name", Teaching.deliverName(s, task.deliver_uid),
                "deliver_type", teacher == null ? "parent" : "teacher", "school_name", teacher == null ? "" : Teaching.schoolName(s, teacher.school_id),
                "authorname", lesson == null ? Teaching.deliverName(s, task.deliver_uid) : Teaching.deliverName(s, lesson.author_uid),
                "delivertime", iso(task.delivertime), "suggestspendtime", task.suggestspendtime,
                "sgttaglist_name", Teaching.sgttagNames(s, Teaching.taskUnit(s, task)), "videoobjlist", Teaching.videos(Teaching.taskVideos(s, task)));
        Map<String, Object> reply = ok("task_info", info, "questions", Teaching.groupedQuestions(s, task.questions));
        if (lesson != null) {
            reply.put("lessonobj", obj("retcode", 0, "name", lesson.name, "subjectid", lesson.subject_id, "desc", lesson.desc,
                    "knowledgedesc", lesson.knowledgedesc, "lessontype", lesson.lessontype, "quizcontent", "", "quiztype", 0,
                    "videoobjlist", Teaching.videosJson(lesson.videos)));
        }
        return reply;
    }

    /** The child's lesson tasks (tasks with a lesson), newest first unless order=asc, at most max_num. */
    private static Object lessonRecords(State s, Request req) {
        Model.Child c = Teaching.ownChild(s, req, "student_uid");
        int max = req.intParam("max_num", 0);
        List<HomeworkModel.Track> list = Teaching.childTracks(s, c.cuid).stream()
                .filter(t -> Teaching.taskOrNull(s, t.task_id).lesson_id != 0).collect(Collectors.toList());
        if ("asc".equalsIgnoreCase(req.param("order", ""))) java.util.Collections.reverse(list);
        List<Object> rows = new ArrayList<>();
        for (HomeworkModel.Track t : list) {
            if (max > 0 && rows.size() == max) break;
            HomeworkModel.Task task = Teaching.taskOrNull(s, t.task_id);
            HomeworkModel.Lesson lesson = Teaching.lesson(s, task.lesson_id);
            rows.add(obj("id", t.id, "task_id", task.id, "lesson_name", lesson.name,
                    "authorname", lesson.author_uid == 0 ? "" : Teaching.deliverName(s, lesson.author_uid),
                    "task_from", Teaching.teacher(s, task.deliver_uid) == null ? "家长布置" : "teacher",
                    "finished", t.finished, "correctratio", Teaching.ratio(task, t), "delivertime", iso(task.delivertime),
                    "finishtime", iso(t.finishtime), "deliverid", task.deliver_uid));
        }
        return ok("tasktrack_list", rows);
    }

    // ---- a child's subject: rank and statistics ----

    /** The average ratio of a child's finished tasks of the subject up to the time (all when null), -1 if none. */
    static double average(State s, long cuid, long subjectId, String until) {
        return Teaching.childTracks(s, cuid).stream().filter(t -> t.finished > 0 && (until == null || t.finishtime.compareTo(until) <= 0))
                .filter(t -> Teaching.taskOrNull(s, t.task_id).subject_id == subjectId)
                .mapToDouble(t -> Teaching.ratio(Teaching.taskOrNull(s, t.task_id), t)).average().orElse(-1);
    }

    /** The child's rank in the class by the subject average up to the time (0 without an average). */
    static int classRank(State s, Model.Child c, long subjectId, String until) {
        double mine = average(s, c.cuid, subjectId, until);
        if (mine < 0) return 0;
        return 1 + (int) s.children.stream().filter(x -> x.class_id == c.class_id && x != c)
                .filter(x -> average(s, x.cuid, subjectId, until) > mine).count();
    }

    private static Object subjectRank(State s, Request req) {
        Model.Child c = Teaching.ownChild(s, req, "student_uid");
        long subject = req.requireLong("subjectid");
        String monthStart = s.today().withDayOfMonth(1).toString();
        int now = classRank(s, c, subject, null), before = classRank(s, c, subject, monthStart);
        Map<Long, Integer> wrong = Teaching.wrongCounts(s, c.cuid, subject);
        Map<Long, Integer> weak = Teaching.weakCounts(s, c.cuid, subject, null, null);
        long revised = wrong.keySet().stream().filter(q -> Teaching.corrected(s, c.cuid, q)).count();
        List<Map<String, Object>> top = Teaching.kpCounts(s, weak);
        int lessons = (int) Teaching.childTracks(s, c.cuid).stream().filter(t -> t.finished > 0)
                .map(t -> Teaching.taskOrNull(s, t.task_id)).filter(x -> x.subject_id == subject && x.lesson_id != 0).count();
        List<Long> me = List.of(c.cuid);
        return ok("ranking", obj("recipient_id", c.cuid, "rank", now,
                        "count", s.children.stream().filter(x -> x.class_id == c.class_id).count(),
                        "month_increase", before == 0 || now == 0 ? 0 : before - now, "avg_radio", average(s, c.cuid, subject, null)),
                "data", obj("wrong_num", wrong.size(), "weak_point_count", weak.size(), "reviseret_count", revised,
                        "question_video_view_num", Teaching.views(s, me, subject, "question"),
                        "weakknowledge_video_view_num", Teaching.views(s, me, subject, "weakknowledge"), "yjlesson_video_view_num", lessons,
                        "sharelesson_video_view_num", Teaching.views(s, me, subject, "sharelesson")),
                "product_info", obj("couldview", Teaching.couldView(s, c.cuid, subject), "couldtry", Teaching.couldTry(s, c.cuid, subject),
                        "subjectid", subject),
                "max_knowledge_points", top.subList(0, Math.min(3, top.size())));
    }

    /** Figures of the child's handed-in tasks of the subject given to classes of grade gradeid (a parent's: the child's class). */
    private static Object subjectStatistics(State s, Request req) {
        Model.Child c = Teaching.ownChild(s, req, "student_uid");
        long subject = req.requireLong("subjectid");
        int grade = req.intParam("gradeid", 0);
        Predicate<HomeworkModel.Task> counted = x -> x.subject_id == subject && (grade == 0 || (x.class_ids.isEmpty()
                ? List.of(c.class_id) : x.class_ids).stream().map(s::schoolClass).anyMatch(k -> k != null && k.grade_id == grade));
        List<HomeworkModel.Track> done = Teaching.childTracks(s, c.cuid).stream()
                .filter(t -> t.finished > 0 && counted.test(Teaching.taskOrNull(s, t.task_id))).collect(Collectors.toList());
        Predicate<HomeworkModel.Task> paper = x -> "paper".equals(x.result_from);
        Map<Long, Integer> wrong = new LinkedHashMap<>(), weak = new LinkedHashMap<>();
        int correct = 0, lessonQuestions = 0;
        for (HomeworkModel.Track t : done) {
            HomeworkModel.Task task = Teaching.taskOrNull(s, t.task_id);
            int right = (int) task.questions.stream().filter(q -> Teaching.right(t, q)).count();
            correct += right;
            if (task.lesson_id != 0) lessonQuestions += task.questions.size();
            for (long q : Teaching.wrongQuestions(task, t)) {
                wrong.merge(q, 1, Integer::sum);
                Teaching.question(s, q).kps.forEach(kp -> weak.merge(kp, 1, Integer::sum));
            }
        }
        List<Map<String, Object>> top = Teaching.kpCounts(s, weak);
        double avg = done.stream().mapToDouble(t -> Teaching.ratio(Teaching.taskOrNull(s, t.task_id), t)).average().orElse(0);
        List<Long> me = List.of(c.cuid);
        return ok("data", obj("avg_radio", avg, "correct_count", correct, "wrong_count", wrong.size(),
                "exam_task_count", done.stream().map(t -> Teaching.taskOrNull(s, t.task_id)).filter(paper).count(),
                "lesson_task_count", done.stream().map(t -> Teaching.taskOrNull(s, t.task_id)).filter(x -> x.tasktype == 2).count(),
                "preview_task_count", done.stream().map(t -> Teaching.taskOrNull(s, t.task_id)).filter(x -> x.tasktype == 6).count(),
                "knowledge_point_count", weak.size(),
                "reviseret_count", wrong.keySet().stream().filter(q -> Teaching.corrected(s, c.cuid, q)).count(),
                "max_count_knowledge_point", top.isEmpty() ? obj("id", "", "name", "", "count", 0) : top.get(0),
                "question_video_view_num", Teaching.views(s, me, subject, "question"),
                "weakknowledge_video_view_num", Teaching.views(s, me, subject, "weakknowledge"), "yjlesson_question_done_num", lessonQuestions));
    }

    /** The child's feed: tasks given and tasks handed in, newest first, at most num (default 20). */
    private static Object activity(State s, Request req) {
        Model.Child c = Teaching.ownChild(s, req, "suid");
        int num = req.intParam("num", 20);
        List<Map<String, Object>> events = new ArrayList<>();
        for (HomeworkModel.Track t : Teaching.childTracks(s, c.cuid)) {
            HomeworkModel.Task task = Teaching.taskOrNull(s, t.task_id);
            String expand = Json.toJson(obj("taskid", task.id, "tasktrackid", t.id, "finished", t.finished,
                    "subjectid", task.subject_id, "tasktype", task.tasktype, "rid", task.lesson_id));
            events.add(obj("id", t.id * 10, "task_id", task.id, "user_id", task.deliver_uid,
                    "desc", Teaching.deliverName(s, task.deliver_uid) + "布置了" + Teaching.subjectName(s, task.subject_id) + "作业《" + task.name + "》",
                    "expand", expand, "optime", iso(task.delivertime).replace(".000", "")));
            if (t.finished > 0) {
                events.add(obj("id", t.id * 10 + 1, "task_id", task.id, "user_id", c.cuid,
                        "desc", c.name + "完成了《" + task.name + "》" + (task.questions.isEmpty() ? ""
                                : "，正确率" + Math.round(Teaching.ratio(task, t) * 100) + "%"),
                        "expand", expand, "optime", iso(t.finishtime).replace(".000", "")));
            }
        }
        events.sort(Comparator.comparing((Map<String, Object> e) -> (String) e.get("optime")).reversed());
        return ok("retlist", new ArrayList<>(events.subList(0, Math.min(Math.max(num, 1), events.size()))));
    }

    // ---- what parents do ----

    /** A parent checks a task the child handed in (finished 3 -> 1). */
    private static Object confirm(State s, Request req) {
        Model.Parent p = req.requireParent();
        HomeworkModel.Track t = Teaching.trackById(s, req.requireLong("tasktrackid"));
        ProductRoutes.ownChildByCuid(s, p, t.cuid);
        Teaching.task(s, t.task_id);
        if (t.finished == 0) throw new ApiException(ApiException.DENIED, "孩子还没有提交作业");
        if (t.finished == 3) t.finished = 1;
        t.confirmed = true;
        if (!t.seen_by.contains(p.puid)) t.seen_by.add(p.puid);
        return ok("msg", "已确认");
    }

    /** A parent urges the child to correct the task's wrong questions. */
    private static Object hasten(State s, Request req) {
        HomeworkModel.Task task = Teaching.task(s, req.requireLong("taskid"));
        HomeworkModel.Track t = ownTrack(s, req, task);
        if (Teaching.wrongQuestions(task, t).stream().allMatch(q -> t.revised.contains(q))) {
            throw new ApiException(ApiException.DENIED, "没有需要订正的错题");
        }
        t.hastening = true;
        return ok("msg", "已提醒孩子订正错题");
    }

    /** The parent opened a task result: by task_id + studentuid, or by tasktrackid. */
    private static Object seen(State s, Request req) {
        Model.Parent p = req.requireParent();
        HomeworkModel.Track t;
        if (req.longParam("tasktrackid", 0) != 0) {
            t = Teaching.trackById(s, req.longParam("tasktrackid", 0));
        } else {
            t = Teaching.track(s, Teaching.task(s, req.requireLong("task_id")).id, req.requireLong("studentuid"));
        }
        ProductRoutes.ownChildByCuid(s, p, t.cuid);
        t.notified = true;
        if (!t.seen_by.contains(p.puid)) t.seen_by.add(p.puid);
        return ok();
    }
}
