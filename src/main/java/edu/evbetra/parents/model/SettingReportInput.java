/*
 * Builds the "notify_setting" request map for parent pid; the four settings are Strings passed
 * through as given, so their format is up to the caller, and a null becomes a null entry.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class SettingReportInput {
    public long pid;
    public String receive_notify;
    public String sound;
    public String vibrate;
    public String with_sound;

    public Map toMap() {
        HashMap map = new HashMap();
        map.put("action", "notify_setting");
        map.put("pid", String.valueOf(pid));
        map.put("receive_notify", receive_notify);
        map.put("with_sound", with_sound);
        map.put("vibrate", vibrate);
        map.put("sound", sound);
        return map;
    }
}
