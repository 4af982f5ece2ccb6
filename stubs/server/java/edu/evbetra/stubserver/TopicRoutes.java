// Part of the stand-in for the app's backend servers, which can't be had (stubs/server, named in the README).
package edu.evbetra.stubserver;

import java.util.ArrayList;
import java.util.List;

import static edu.evbetra.stubserver.Json.list;
import static edu.evbetra.stubserver.Json.obj;
import static edu.evbetra.stubserver.Json.ok;

/**
 * Part of the stand-in for the app's backend servers (see stubs/server).
 * Contract section 1.8: special topics (parents/mobile/yj_special_topic/): a subject's topic tree,
 * one topic's videos, knowledge points and questions with the child's view rights, video views.
 */
public final class TopicRoutes {
    static final String PATH = "parents/mobile/yj_special_topic/";

    private TopicRoutes() {
    }

    public static void register(Router r, State s) {
        r.get(PATH, "get_topic_structs", req -> structs(s, req.requireLong("subject_id")));
        r.get(PATH, "get", req -> detail(s, req));
        r.get(PATH, "search", req -> search(s, req));
        r.post(PATH, "set_topic_video_view_num", req -> {
            req.requireParent();
            String title = req.require("video_text");
            for (ContentModel.Video v : topic(s, req.requireLong("topic_id")).videos) {
                if (title.equals(v.title)) {
                    v.view_count++;
                    return ok("view_count", v.view_count);
                }
            }
            throw new ApiException(ApiException.NOT_FOUND, "视频不存在");
        });
    }

    /** The subject's tree as flat nodes naming their parent; count = questions below a node. */
    private static Object structs(State s, long subjectId) {
        List<Object> content = new ArrayList<>();
        for (ContentModel.TopicNode n : s.topic_nodes) {
            if (n.subject_id != subjectId) continue;
            content.add(obj("id", n.id, "text", n.text, "name", n.text, "parent", n.parent, "level", n.level,
                    "count", questionCount(s, n)));
        }
        return ok("content", content);
    }

    private static int questionCount(State s, ContentModel.TopicNode node) {
        int count = 0;
        if (node.topic_id != 0) {
            ContentModel.Topic t = findTopic(s, node.topic_id);
            if (t != null) count += t.questions.size();
        }
        for (ContentModel.TopicNode n : s.topic_nodes) {
            if (n.subject_id == node.subject_id && node.id.equals(n.parent)) count += questionCount(s, n);
        }
        return count;
    }

    /** topic_structs_tag is "<subject_id>=<node id>"; the rights are the child's for the subject. */
    private static Object detail(State s, Request req) {
        Model.Parent p = req.requireParent();
        String tag = req.require("topic_structs_tag");
        int eq = tag.indexOf('=');
        long subjectId = req.longParam("subject_id", 0);
        String nodeId = eq < 0 ? tag : tag.substring(eq + 1);
        if (eq > 0) subjectId = Long.parseLong(tag.substring(0, eq).trim());
        ContentModel.TopicNode node = null;
        for (ContentModel.TopicNode n : s.topic_nodes) {
            if (n.subject_id == subjectId && n.id.equals(nodeId)) node = n;
        }
        if (node == null || node.topic_id == 0) throw new ApiException(ApiException.NOT_FOUND, "专题不存在");
        ContentModel.Topic t = topic(s, node.topic_id);
        Model.Child c = ProductRoutes.ownChildByCuid(s, p, req.requireLong("student_uid"));
        Model.Subject subject = s.subject(t.subject_id);
        boolean empty = t.knowledge.isEmpty() && t.videos.isEmpty() && t.questions.isEmpty();
        List<Object> qids = new ArrayList<>();
        for (ContentModel.TopicQuestion q : t.questions) qids.add(q.id);
        return ok("user_auth", obj("couldview", ProductRoutes.couldView(s, c.cuid, t.subject_id),
                        "couldtry", ProductRoutes.couldTry(s, c.cuid, t.subject_id)),
                "data", obj("id", t.id, "topic_name", t.topic_name,
                        "subject__name", subject == null ? "" : subject.name,
                        "subject__is_on", subject != null && subject.is_on,
                        "knowledgelist", empty ? "" : Json.toJson(t.knowledge),
                        "questionlist", empty ? "" : Json.toJson(qids),
                        "videoobjlist", empty ? "" : Json.toJson(t.videos)));
    }

    /**
     * The topic's questions after lastid as positional rows: 0 id, 1 subject id, 2 content,
     * 3 level, 4 type name, 5 "", 6 {type}, 7 topic id, 8 {answer, listenurl, videourl, explanation}.
     */
    private static Object search(State s, Request req) {
        Model.Parent p = req.requireParent();
        ProductRoutes.ownChildByCuid(s, p, req.requireLong("student_uid"));
        ContentModel.Topic t = topic(s, req.requireLong("topic_id"));
        long lastId = req.longParam("lastid", 0);
        List<Object> rows = new ArrayList<>();
        for (ContentModel.TopicQuestion q : t.questions) {
            if (lastId > 0 && q.id <= lastId) continue;
            rows.add(list(q.id, t.subject_id, q.content, q.level, typeName(s, t.subject_id, q.type), "",
                    obj("type", q.type), t.id, obj("answer", q.answer, "listenurl", q.listenurl,
                            "videourl", q.videourl, "explanation", q.explanation)));
        }
        return ok("retlist", rows);
    }

    private static String typeName(State s, long subjectId, String type) {
        for (Model.QuestionType qt : s.question_types) {
            if (qt.subjectid == subjectId && String.valueOf(qt.id).equals(type)) return qt.name;
        }
        return "choice".equals(type) ? "选择题" : "";
    }

    private static ContentModel.Topic findTopic(State s, long id) {
        return s.topics.stream().filter(t -> t.id == id).findFirst().orElse(null);
    }

    private static ContentModel.Topic topic(State s, long id) {
        ContentModel.Topic t = findTopic(s, id);
        if (t == null) throw new ApiException(ApiException.NOT_FOUND, "专题不存在");
        return t;
    }
}
