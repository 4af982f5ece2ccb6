/*
 * Builds the comment-detail parameter map from comment_id, always sent as a decimal string, so an
 * unset id goes out as "0".
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取一条评论
 */
public class FetchOneCommentInput {
    public int comment_id;//评论id

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "get_comment_detail");
        map.put("comment_id", String.valueOf(comment_id));
        return map;
    }
}
