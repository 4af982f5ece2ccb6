// Part of the stand-in for the app's backend servers, which can't be had (stubs/server, named in the README).
package edu.evbetra.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the app's backend servers (see stubs/server).
 * Small helpers to build JSON replies as ordered maps and lists, serialised by one Gson.
 */
public final class Json {
    /** No HTML escaping: the app would otherwise see "\u003d" for "=" in URLs. */
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private Json() {
    }

    /** An ordered JSON object from key, value, key, value... */
    public static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(String.valueOf(kv[i]), kv[i + 1]);
        }
        return m;
    }

    /** {"retcode":0, "msg":"", ...more} */
    public static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = obj("retcode", 0, "msg", "");
        m.putAll(obj(kv));
        return m;
    }

    public static List<Object> list(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    public static String toJson(Object o) {
        return GSON.toJson(o);
    }
}
