/*
 * Builds the preview parameter map from id, always sent as a decimal string.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取讲堂详情
 */
public class FetchShareLessonDetailInput {
    public int id;//视频ID

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "m_preview");
        map.put("id", String.valueOf(id));
        return map;
    }
}
