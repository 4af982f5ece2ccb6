// Part of the stand-in for the app's backend servers, which can't be had (stubs/server, named in the README).
package edu.evbetra.stubserver;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static edu.evbetra.stubserver.Json.obj;
import static edu.evbetra.stubserver.Json.ok;

/**
 * Part of the stand-in for the app's backend servers (see stubs/server).
 * Contract section 1.9: articles (news/) and the one comment store that articles and shared
 * lessons share: comments, replies, thumbs (one per user and comment), comment detail. Also the
 * shared-lesson comment actions of section 1.7 on parents/lesson/. A reply to a parent's comment
 * or reply raises a comment message (section 1.10) for that parent.
 */
public final class NewsRoutes {
    static final String NEWS = "news/";
    static final String LESSON = "parents/lesson/";
    static final int ARTICLES_PER_PAGE = 5;
    static final int COMMENTS_PER_PAGE = 10;
    /** Replies shown under a comment in a comment list; page 2 of get_news_reply shows them all. */
    static final int INLINE_REPLIES = 3;
    static final String ARTICLE = "article";
    static final String LESSON_TYPE = "lesson";

    private NewsRoutes() {
    }

    public static void register(Router r, State s) {
        r.get(NEWS, "list", req -> articleList(s, req));
        r.get(NEWS, "get_categorys", req -> {
            List<Object> rows = new ArrayList<>();
            for (ContentModel.NewsCategory c : s.news_categories) {
                rows.add(obj("id", c.id, "name", c.name, "icon_url", c.icon_url));
            }
            return ok("retlist", rows);
        });
        r.get(NEWS, "get_news", req -> {
            ContentModel.Article a = article(s, req.requireLong("id"));
            a.view_count++;
            Map<String, Object> data = articleView(s, a);
            data.put("content", a.content);
            data.put("post_time", a.create_time);
            return ok("data", data);
        });
        r.get(NEWS, "get_news_comment", req -> {
            ContentModel.Article a = article(s, req.requireLong("resource_id"));
            return commentPage(s, req, ARTICLE, a.id);
        });
        r.get(NEWS, "get_news_reply", req -> replyPage(s, req));
        r.get(NEWS, "get_comment_detail", req -> commentDetail(s, req));
        r.post(NEWS, "set_comment", req -> postComment(s, req, ARTICLE));
        r.post(NEWS, "add_thumb", req -> {
            long puid = req.requireParent().puid;
            ContentModel.Comment c = comment(s, req.requireLong("comment_id"));
            if (c.thumbs.contains(puid)) throw new ApiException(ApiException.EXISTS, "您已经赞过了");
            c.thumbs.add(puid);
            return ok("thumb_up", c.thumbs.size());
        });
        r.post(NEWS, "revoke_thumb", req -> {
            long puid = req.requireParent().puid;
            ContentModel.Comment c = comment(s, req.requireLong("comment_id"));
            if (!c.thumbs.remove(Long.valueOf(puid))) throw new ApiException(ApiException.DENIED, "您还没有赞过");
            return ok("thumb_up", c.thumbs.size());
        });
        r.get(LESSON, "getlessoncomment", req -> {
            long lessonId = req.requireLong("resource_id");
            lessonObj(s, lessonId);
            return commentPage(s, req, LESSON_TYPE, lessonId);
        });
        r.post(LESSON, "setcomment", req -> postComment(s, req, LESSON_TYPE));
        r.post(LESSON, "modifycomment", req -> deleteComments(s, req));
    }

    static String isoNow(State s) {
        return LocalDateTime.now(s.clock).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS"));
    }

    // ---- articles ----

    /** A page of the (category's) articles, newest first, with the top articles for the banner. */
    private static Object articleList(State s, Request req) {
        int page = Math.max(1, req.intParam("page", 1));
        int category = req.intParam("category", 0);
        List<ContentModel.Article> all = s.articles.stream()
                .filter(a -> category == 0 || a.category_id == category)
                .sorted(Comparator.comparing((ContentModel.Article a) -> a.create_time).reversed())
                .collect(Collectors.toList());
        List<Object> top = new ArrayList<>();
        List<Object> data = new ArrayList<>();
        for (ContentModel.Article a : all) {
            if (a.is_top) top.add(articleView(s, a));
        }
        for (ContentModel.Article a : page(all, page, ARTICLES_PER_PAGE)) data.add(articleView(s, a));
        ContentModel.NewsCategory c = s.news_categories.stream().filter(x -> x.id == category).findFirst().orElse(null);
        Map<String, Object> reply = ok("category_name", c == null ? "" : c.name, "top_news_list", top, "data", data,
                "paging", obj("currentPage", page, "perPage", ARTICLES_PER_PAGE, "totalCount", all.size()));
        if (all.isEmpty()) {
            reply.put("retcode", 10001);
            reply.put("msg", "暂无相关内容");
        }
        return reply;
    }

    /** An article as lists show it; content is the summary there. */
    private static Map<String, Object> articleView(State s, ContentModel.Article a) {
        ContentModel.NewsCategory c = s.news_categories.stream().filter(x -> x.id == a.category_id).findFirst().orElse(null);
        return obj("id", a.id, "title", a.title, "author", a.author, "author_type", a.author_type,
                "author_id", a.author_id, "category_id", a.category_id, "category_name", c == null ? "" : c.name,
                "abstract_img", a.abstract_img, "content", a.summary, "create_time", a.create_time,
                "view_count", a.view_count, "comments_count", commentsOf(s, ARTICLE, a.id).size(),
                "is_top", a.is_top, "progress", 0);
    }

    private static ContentModel.Article article(State s, long id) {
        return s.articles.stream().filter(a -> a.id == id).findFirst()
                .orElseThrow(() -> new ApiException(ApiException.NOT_FOUND, "文章不存在"));
    }

    // ---- comments ----

    private static List<ContentModel.Comment> commentsOf(State s, String type, long resourceId) {
        return s.comments.stream().filter(c -> c.type.equals(type) && c.resource_id == resourceId)
                .sorted(Comparator.comparingLong((ContentModel.Comment c) -> c.id).reversed())
                .collect(Collectors.toList());
    }

    private static List<ContentModel.Reply> repliesOf(State s, long commentId) {
        return s.replies.stream().filter(x -> x.comment_id == commentId)
                .sorted(Comparator.comparingLong(x -> x.id)).collect(Collectors.toList());
    }

    private static Object commentPage(State s, Request req, String type, long resourceId) {
        Model.Parent p = req.parent();
        int page = Math.max(1, req.intParam("page", 1));
        List<ContentModel.Comment> all = commentsOf(s, type, resourceId);
        List<Object> data = new ArrayList<>();
        for (ContentModel.Comment c : page(all, page, COMMENTS_PER_PAGE)) data.add(commentView(s, c, p, INLINE_REPLIES));
        return ok("paging", obj("currentPage", page, "perPage", COMMENTS_PER_PAGE, "totalCount", all.size()), "data", data);
    }

    private static Map<String, Object> commentView(State s, ContentModel.Comment c, Model.Parent p, int maxReplies) {
        long me = p == null ? -1 : p.puid;
        List<ContentModel.Reply> replies = repliesOf(s, c.id);
        List<Object> shown = new ArrayList<>();
        for (ContentModel.Reply x : replies.subList(0, Math.min(maxReplies, replies.size()))) shown.add(replyView(x, me));
        return obj("comment_id", c.id, "user_id", c.user_id, "realname", c.realname, "avatar_url", c.avatar_url,
                "content", c.content, "create_time", c.create_time, "thumb_up", c.thumbs.size(),
                "thumb_self", c.thumbs.contains(me) ? 1 : 0, "is_self", c.user_id == me,
                "reply_count", replies.size(), "reply_data", shown);
    }

    private static Map<String, Object> replyView(ContentModel.Reply x, long me) {
        return obj("reply_id", x.id, "user_id", x.user_id, "realname", x.realname, "reply_realname", x.reply_realname,
                "content", x.content, "create_time", x.create_time, "is_self", x.user_id == me);
    }

    /** Page 1 = the replies a comment list shows inline; page 2 and later = all of them. */
    private static Object replyPage(State s, Request req) {
        Model.Parent p = req.parent();
        ContentModel.Comment c = comment(s, req.requireLong("comment_id"));
        int page = Math.max(1, req.intParam("page", 1));
        List<ContentModel.Reply> replies = repliesOf(s, c.id);
        int shown = page == 1 ? Math.min(INLINE_REPLIES, replies.size()) : replies.size();
        List<Object> data = new ArrayList<>();
        for (ContentModel.Reply x : replies.subList(0, shown)) data.add(replyView(x, p == null ? -1 : p.puid));
        return ok("paging", obj("currentPage", page, "perPage", page == 1 ? INLINE_REPLIES : replies.size(),
                "totalCount", replies.size()), "data", data);
    }

    private static Object commentDetail(State s, Request req) {
        ContentModel.Comment c = comment(s, req.requireLong("comment_id"));
        Map<String, Object> target;
        if (ARTICLE.equals(c.type)) {
            ContentModel.Article a = article(s, c.resource_id);
            target = obj("id", a.id, "name", a.title, "type", ARTICLE, "abstract_img", a.abstract_img,
                    "create_time", a.create_time);
        } else {
            target = lessonObj(s, c.resource_id);
        }
        return ok("comment_obj", target, "data", commentView(s, c, req.parent(), Integer.MAX_VALUE));
    }

    static ContentModel.Comment comment(State s, long id) {
        return s.comments.stream().filter(c -> c.id == id).findFirst()
                .orElseThrow(() -> new ApiException(ApiException.NOT_FOUND, "评论不存在或已删除"));
    }

    private static ContentModel.Reply reply(State s, long id) {
        return s.replies.stream().filter(x -> x.id == id).findFirst()
                .orElseThrow(() -> new ApiException(ApiException.NOT_FOUND, "回复不存在或已删除"));
    }

    /**
     * id = resource_<article or lesson id> (a new comment), comment_<id> (a reply to a comment)
     * or reply_<id> (a reply to a reply, kept under the same comment).
     */
    private static Object postComment(State s, Request req, String resourceType) {
        Model.Parent p = req.requireParent();
        String content = req.require("content");
        if (content.trim().isEmpty()) throw new ApiException(ApiException.BAD_PARAM, "评论内容不能为空");
        String target = req.require("id");
        int us = target.lastIndexOf('_');
        long targetId;
        try {
            targetId = Long.parseLong(target.substring(us + 1));
        } catch (NumberFormatException e) {
            throw new ApiException(ApiException.BAD_PARAM, "评论对象不正确");
        }
        String kind = us < 0 ? "" : target.substring(0, us);
        long id = s.newId();
        if ("resource".equals(kind)) {
            if (ARTICLE.equals(resourceType)) article(s, targetId);
            else lessonObj(s, targetId);
            ContentModel.Comment c = new ContentModel.Comment();
            c.id = id;
            c.type = resourceType;
            c.resource_id = targetId;
            c.user_id = p.puid;
            c.realname = p.name;
            c.avatar_url = p.avatar;
            c.content = content;
            c.create_time = isoNow(s);
            s.comments.add(c);
        } else if ("comment".equals(kind) || "reply".equals(kind)) {
            ContentModel.Reply x = new ContentModel.Reply();
            if ("comment".equals(kind)) {
                ContentModel.Comment c = comment(s, targetId);
                x.comment_id = c.id;
                x.reply_user_id = c.user_id;
                x.reply_realname = c.realname;
            } else {
                ContentModel.Reply to = reply(s, targetId);
                x.comment_id = to.comment_id;
                x.reply_user_id = to.user_id;
                x.reply_realname = to.realname;
            }
            x.id = id;
            x.user_id = p.puid;
            x.realname = p.name;
            x.content = content;
            x.create_time = isoNow(s);
            s.replies.add(x);
            notifyAuthor(s, p, x, "comment".equals(kind) ? "回复了你的评论" : "回复了你");
        } else {
            throw new ApiException(ApiException.BAD_PARAM, "评论对象不正确");
        }
        return ok("id", id, "content", content);
    }

    /** A comment message for the parent whose comment or reply was answered (not for oneself). */
    private static void notifyAuthor(State s, Model.Parent from, ContentModel.Reply x, String typeMsg) {
        Model.Parent to = s.parents.stream().filter(q -> q.puid == x.reply_user_id).findFirst().orElse(null);
        if (to == null || to.pid == from.pid) return;
        ContentModel.Message m = new ContentModel.Message();
        m.id = s.newId();
        m.pid = to.pid;
        m.kind = NoticeRoutes.NEWS_NOTICE;
        m.rel_type = NoticeRoutes.REL_COMMENT;
        m.rel_id = x.comment_id;
        m.createruser = from.puid;
        m.createrrealname = from.name;
        m.avatar_url = from.avatar;
        m.text = x.content;
        m.type_msg = typeMsg;
        m.createtime = x.create_time;
        s.messages.add(m);
    }

    /** modifycomment tag=del: deletes one's own reply (reply_id) or comments (comment_id "[1,2]"). */
    private static Object deleteComments(State s, Request req) {
        Model.Parent p = req.requireParent();
        if (!"del".equals(req.param("tag"))) throw new ApiException(ApiException.BAD_PARAM, "不支持的操作");
        if (!req.param("reply_id", "").isEmpty()) {
            ContentModel.Reply x = reply(s, req.longParam("reply_id", 0));
            if (x.user_id != p.puid) throw new ApiException(ApiException.DENIED, "只能删除自己的回复");
            s.replies.remove(x);
            return ok();
        }
        List<ContentModel.Comment> gone = new ArrayList<>();
        for (String part : req.require("comment_id").replaceAll("[\\[\\]\\s\"]", "").split(",")) {
            if (part.isEmpty()) continue;
            ContentModel.Comment c;
            try {
                c = comment(s, Long.parseLong(part));
            } catch (NumberFormatException e) {
                throw new ApiException(ApiException.BAD_PARAM, "评论 id 不正确");
            }
            if (c.user_id != p.puid) throw new ApiException(ApiException.DENIED, "只能删除自己的评论");
            gone.add(c);
        }
        if (gone.isEmpty()) throw new ApiException(ApiException.BAD_PARAM, "缺少参数 comment_id");
        for (ContentModel.Comment c : gone) {
            s.comments.remove(c);
            s.replies.removeIf(x -> x.comment_id == c.id);
        }
        return ok();
    }

    /** The shared lesson a lesson comment belongs to, as comment_obj shows it. */
    static Map<String, Object> lessonObj(State s, long lessonId) {
        HomeworkModel.Lesson l = s.lessons.stream().filter(x -> x.id == lessonId && x.shared).findFirst()
                .orElseThrow(() -> new ApiException(ApiException.NOT_FOUND, "课程不存在"));
        return obj("id", l.id, "name", l.name, "type", LESSON_TYPE, "abstract_img", "",
                "create_time", l.create_time == null ? "" : l.create_time.replace(' ', 'T'));
    }

    static <T> List<T> page(List<T> all, int page, int perPage) {
        int from = Math.min(all.size(), (page - 1) * perPage);
        return all.subList(from, Math.min(all.size(), from + perPage));
    }
}
