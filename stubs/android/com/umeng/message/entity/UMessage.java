// Stand-in for Umeng push's UMessage (com.umeng.umsdk:push). The served AAR's class fails the JVM's
// bytecode verifier, so it cannot run under Robolectric. This class takes its place with the parts of
// a pushed message that are used here, read from the message JSON as the push service delivers it
// ({"msg_id", "display_type", "body": {"ticker", "after_open", "custom", ...}}).
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class UMessage {
    public static final String NOTIFICATION_GO_CUSTOM = "go_custom";

    public String ticker;
    public String after_open;
    public String custom;
    public boolean clickOrDismiss;

    public UMessage(JSONObject json) throws JSONException {
        json.getString("msg_id");
        json.getString("display_type");
        JSONObject body = json.getJSONObject("body");
        ticker = body.optString("ticker");
        after_open = body.optString("after_open");
        custom = body.optString("custom");
    }
}
