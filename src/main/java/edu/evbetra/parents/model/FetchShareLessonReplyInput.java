/*
 * Builds the reply list parameter map for one comment, paged by page; both comment_id and page are
 * always sent.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取回复列表
 */
public class FetchShareLessonReplyInput {
    public int comment_id;
    public int page;

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "getlessonreply");
        map.put("comment_id", String.valueOf(comment_id));
        map.put("page", String.valueOf(page));
        return map;
    }
}
