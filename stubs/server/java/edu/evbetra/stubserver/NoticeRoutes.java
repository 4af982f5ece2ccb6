// Part of the stand-in for the app's backend servers, which can't be had (stubs/server, named in the README).
package edu.evbetra.stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static edu.evbetra.stubserver.Json.obj;
import static edu.evbetra.stubserver.Json.ok;

/**
 * Part of the stand-in for the app's backend servers (see stubs/server).
 * Contract section 1.10 (parents/tpnotice/): teachers' class notices (text, images, voice) for
 * the classes of the session's children, the parent's messages (comment replies, task notices,
 * ...), marking either read, and the unread counts (weekly reports: the unread ones of section 1.6).
 */
public final class NoticeRoutes {
    static final String PATH = "parents/tpnotice/";
    static final int PER_PAGE = 10;
    static final int REL_COMMENT = 1;
    static final String NEWS_NOTICE = "news_notice";
    static final String TASK_NOTICE = "task_notice";
    static final String COUPON_NOTICE = "coupon_notice";

    private NoticeRoutes() {
    }

    public static void register(Router r, State s) {
        r.get(PATH, "getmyunreadcount", req -> unreadCounts(s, req));
        r.get(PATH, "getmynoticelist", req -> messageList(s, req));
        r.get(PATH, "getstudentnotice", req -> {
            Model.Parent p = req.requireParent();
            long lastId = req.longParam("lastid", 0);
            List<Object> rows = new ArrayList<>();
            for (ContentModel.ClassNotice n : classNotices(s, p, 0)) {
                if (lastId > 0 && n.id >= lastId) continue;
                if (rows.size() == PER_PAGE) break;
                rows.add(noticeView(s, n, p));
            }
            return ok("data", obj("notices", rows));
        });
        r.post(PATH, "setonenoticenotified", req -> {
            ContentModel.Message m = ownMessage(s, req.requireParent(), req.requireLong("id"));
            m.notified = true;
            return ok();
        });
        r.post(PATH, "setparentnotified", req -> {
            Model.Parent p = req.requireParent();
            long id = req.requireLong("id");
            ContentModel.ClassNotice n = classNotices(s, p, 0).stream().filter(x -> x.id == id).findFirst()
                    .orElseThrow(() -> new ApiException(ApiException.NOT_FOUND, "通知不存在"));
            if (!n.seen_by.contains(p.pid)) n.seen_by.add(p.pid);
            return ok();
        });
    }

    /** Class notices of the classes of the parent's children (only cuid's class if cuid != 0), newest first. */
    static List<ContentModel.ClassNotice> classNotices(State s, Model.Parent p, long cuid) {
        Set<Long> classIds = s.childrenOf(p.pid).stream().filter(c -> cuid == 0 || c.cuid == cuid)
                .map(c -> c.class_id).collect(Collectors.toSet());
        return s.class_notices.stream().filter(n -> classIds.contains(n.class_id))
                .sorted(Comparator.comparingLong((ContentModel.ClassNotice n) -> n.id).reversed())
                .collect(Collectors.toList());
    }

    private static Map<String, Object> noticeView(State s, ContentModel.ClassNotice n, Model.Parent p) {
        Model.Teacher t = s.teachers.stream().filter(x -> x.id == n.teacher_id).findFirst().orElse(null);
        Model.Subject subject = t == null ? null : s.subject(t.subject_id);
        Map<String, Object> model = obj("text", n.text, "img", n.img, "voice", n.voice, "video", new ArrayList<>());
        boolean seen = n.seen_by.contains(p.pid);
        return obj("id", n.id, "rel_type", 0, "rel_id", 0, "createruser", t == null ? 0 : t.uid, "creatertype", 3,
                "createrrealname", t == null ? "" : t.name, "avatar_url", t == null ? "" : t.avatar,
                "subjectid", subject == null ? 0 : subject.id, "subject_name", subject == null ? "" : subject.name,
                "content", Json.toJson(model), "content_model", model, "createtime", n.createtime,
                "notified", seen, "parent_already_seen", seen, "parentsalreadyseen", seen ? "1" : "0", "finished", 0);
    }

    /**
     * The parent's messages after lastid, newest first: rel_type given = those of that rel_type
     * (and of child suid when given), none = the comment messages; plus the head items.
     */
    private static Object messageList(State s, Request req) {
        Model.Parent p = req.requireParent();
        long lastId = req.longParam("lastid", 0);
        int relType = req.intParam("rel_type", 0);
        long suid = req.longParam("suid", 0);
        if (suid != 0) ProductRoutes.ownChildByCuid(s, p, suid);
        List<ContentModel.Message> mine = messagesOf(s, p);
        List<Object> rows = new ArrayList<>();
        for (ContentModel.Message m : mine) {
            if (relType == 0 ? m.rel_type != REL_COMMENT : m.rel_type != relType) continue;
            if (suid != 0 && relType != 0 && m.cuid != suid) continue;
            if (lastId > 0 && m.id >= lastId) continue;
            if (rows.size() == PER_PAGE) break;
            rows.add(messageView(s, m));
        }
        Map<String, Object> reply = ok("data", obj("notices", rows));
        mine.stream().filter(m -> m.rel_type == REL_COMMENT).findFirst()
                .ifPresent(m -> reply.put("new_notice", messageView(s, m)));
        List<ContentModel.ClassNotice> notices = classNotices(s, p, suid);
        if (!notices.isEmpty()) reply.put("teacher_notice", noticeView(s, notices.get(0), p));
        weeklyReports(s, p, suid).stream().findFirst().ifPresent(w -> reply.put("week_report", obj(
                "content", s.childByCuid(w.cuid).name + "第" + w.week_num + "周学习周报已生成",
                "createtime", LocalDate.parse(w.week_end).plusDays(1) + "T08:00:00.000")));
        return reply;
    }

    /** The weekly reports of the parent's children (only cuid's if cuid != 0), newest first. */
    static List<HomeworkModel.WeeklyReport> weeklyReports(State s, Model.Parent p, long cuid) {
        Set<Long> mine = s.childrenOf(p.pid).stream().map(c -> c.cuid).collect(Collectors.toSet());
        return s.weekly_reports.stream().filter(w -> mine.contains(w.cuid) && (cuid == 0 || w.cuid == cuid))
                .sorted(Comparator.comparing((HomeworkModel.WeeklyReport w) -> w.week_end).reversed())
                .collect(Collectors.toList());
    }

    static List<ContentModel.Message> messagesOf(State s, Model.Parent p) {
        return s.messages.stream().filter(m -> m.pid == p.pid)
                .sorted(Comparator.comparingLong((ContentModel.Message m) -> m.id).reversed())
                .collect(Collectors.toList());
    }

    /** A message; a task notice takes the task's type, lesson and subject and the track's state now. */
    private static Map<String, Object> messageView(State s, ContentModel.Message m) {
        HomeworkModel.Track k = m.tasktrack_id == 0 ? null
                : s.tasktracks.stream().filter(x -> x.id == m.tasktrack_id).findFirst().orElse(null);
        HomeworkModel.Task t = k == null ? null : s.tasks.stream().filter(x -> x.id == k.task_id).findFirst().orElse(null);
        int finished = k == null ? m.finished : k.finished;
        long subjectId = t == null ? m.subjectid : t.subject_id;
        Model.Subject subject = s.subject(subjectId);
        Map<String, Object> model = obj("text", m.text, "type_msg", m.type_msg, "rid", t == null ? m.rid : t.lesson_id,
                "tasktype", t == null ? m.tasktype : t.tasktype, "tasktrack_id", m.tasktrack_id,
                "result_from", t == null ? m.result_from : t.result_from, "finished", finished,
                "img", new ArrayList<>(), "voice", new ArrayList<>(), "video", new ArrayList<>());
        return obj("id", m.id, "rel_type", m.rel_type, "rel_id", t == null ? m.rel_id : t.id, "notified", m.notified,
                "createruser", m.createruser, "creatertype", m.rel_type == REL_COMMENT ? 4 : 3,
                "createrrealname", m.createrrealname, "avatar_url", m.avatar_url, "subjectid", subjectId,
                "subject_name", subject == null ? "" : subject.name, "content", Json.toJson(model), "content_model", model,
                "createtime", m.createtime, "finished", finished, "parent_already_seen", m.notified);
    }

    private static ContentModel.Message ownMessage(State s, Model.Parent p, long id) {
        return s.messages.stream().filter(m -> m.id == id && m.pid == p.pid).findFirst()
                .orElseThrow(() -> new ApiException(ApiException.NOT_FOUND, "消息不存在"));
    }

    /** Unread counts; with suid, task and report notices and class notices are that child's. */
    private static Object unreadCounts(State s, Request req) {
        Model.Parent p = req.requireParent();
        long suid = req.longParam("suid", 0);
        if (suid != 0) ProductRoutes.ownChildByCuid(s, p, suid);
        int teacher = (int) classNotices(s, p, suid).stream().filter(n -> !n.seen_by.contains(p.pid)).count();
        Map<String, Integer> byKind = new HashMap<>();
        for (ContentModel.Message m : messagesOf(s, p)) {
            if (m.notified || (suid != 0 && m.cuid != 0 && m.cuid != suid)) continue;
            byKind.merge(m.kind, 1, Integer::sum);
        }
        int news = byKind.getOrDefault(NEWS_NOTICE, 0), task = byKind.getOrDefault(TASK_NOTICE, 0);
        int coupon = byKind.getOrDefault(COUPON_NOTICE, 0);
        int report = (int) weeklyReports(s, p, suid).stream().filter(w -> !w.read).count();
        return ok("data", obj("teacher_notice", teacher, "news_notice", news, "task_notice", task,
                "coupon_notice", coupon, "report_notice", report, "count", teacher + news + task + coupon + report));
    }
}
