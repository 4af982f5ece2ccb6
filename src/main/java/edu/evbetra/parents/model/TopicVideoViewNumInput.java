/*
 * Request parameters with the fixed action "set_topic_video_view_num"; both values come from the
 * constructor, and nothing here changes them afterwards.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class TopicVideoViewNumInput {

    private long topic_id;
    private String video_text;
    private String action = "set_topic_video_view_num";

    public TopicVideoViewNumInput(long topic_id, String video_text) {
        this.topic_id = topic_id;
        this.video_text = video_text;
    }

    public Map toMap() {
        Map map = new HashMap();

        map.put("action", action);
        // topic_id goes out as a decimal string and video_text as given, null included.
        map.put("topic_id", String.valueOf(topic_id));
        map.put("video_text", video_text);

        return map;
    }
}
