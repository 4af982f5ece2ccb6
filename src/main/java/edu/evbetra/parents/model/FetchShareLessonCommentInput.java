/*
 * Builds the lesson comment parameter map, paged by page; resource_id and page are always sent, so
 * defaults go out as "0".
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取讲堂评论
 */
public class FetchShareLessonCommentInput {
    public int resource_id;//所属讲堂ID
    public int page;//页数

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "getlessoncomment");
        map.put("resource_id", String.valueOf(resource_id));
        map.put("page", String.valueOf(page));
        return map;
    }
}
