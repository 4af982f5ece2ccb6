/*
 * Builds the paged list parameter map, and page is always sent.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 咨询列表
 */
public class FetchInformationInput {
    public int page;//页码
    public int category;//类别id

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "list");
        map.put("page", String.valueOf(page));
        // Category 0 means no filter, so the key is omitted entirely.
        if (category != 0) {
            map.put("category", String.valueOf(category));
        }
        return map;
    }
}
