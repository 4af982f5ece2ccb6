/*
 * Extracts a listen URL and a whole-number duration from a result that is either a JSON string or
 * a Map that has already been parsed. The constructor picks a path by the runtime type. Null or
 * any other type leaves url null and duration 0, and isEmpty then reports the object as empty.
 */
package edu.evbetra.parents.model;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.Map;

public class ListenInfo {
    public String url;
    public int duration;

    public ListenInfo(Object result) {
        if (result != null) {
            if (result instanceof String) {
                parse((String) result);
            } else {
                if (result instanceof Map) {
                    Map data = (Map) result;
                    // An empty map is skipped. A non-empty map must carry both listenurl and
                    // duration.
                    if (data.size() > 0) {
                        this.url = data.get("listenurl").toString();
                        // The duration goes through Double parsing and is then truncated, so 12.7
                        // or "12.7" becomes 12.
                        this.duration = new Double((data.get("duration")).toString()).intValue();
                    }
                }
            }
        }
    }

    private void parse(String jsonString) {
        // A null or empty string leaves both fields at their defaults.
        if (TextUtils.isEmpty(jsonString)) {
        } else {
            Gson gson = new Gson();
            // Gson reads JSON numbers into a plain Map as Double, which is why the duration is
            // parsed as a Double below.
            Map data = gson.fromJson(jsonString, Map.class);
            if (data != null) {
                // "url" first, "listenurl" as fallback
                Object object = data.get("url");
                if (object != null) {
                    this.url = object.toString();
                } else {
                    object = data.get("listenurl");
                    if (object != null) {
                        this.url = object.toString();
                    }
                }
                // A missing duration gives 0. A present one is truncated the same way as in the
                // constructor.
                this.duration = data.get("duration") == null ? 0 : new Double((data.get("duration")).toString()).intValue();
            }
        }
    }

    public boolean isEmpty() {
        return url == null || url.equals("");
    }
}
