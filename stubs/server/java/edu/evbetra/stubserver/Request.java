package edu.evbetra.stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the stand-in for the app's backend servers (see stubs/server).
 * One parsed HTTP request. {@link #params} merges the query string and the form body (body wins),
 * so a handler reads GET and POST parameters the same way.
 */
public class Request {
    /** A file part of a multipart/form-data body. */
    public static class Upload {
        public final String filename;
        public final String contentType;
        public final byte[] data;

        Upload(String filename, String contentType, byte[] data) {
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }
    }

    public final String method;
    /** The raw request target path, e.g. "/api/parents/login/". */
    public final String rawPath;
    /** The path under /api/ without surrounding slashes, e.g. "parents/login"; null if not under /api/. */
    public final String path;
    public final Map<String, String> headers = new LinkedHashMap<>();
    public final Map<String, String> query = new LinkedHashMap<>();
    public final Map<String, String> params = new LinkedHashMap<>();
    public final Map<String, Upload> files = new LinkedHashMap<>();
    public final Map<String, String> cookies = new LinkedHashMap<>();
    public byte[] body = new byte[0];

    State state;

    Request(String method, String rawPath) {
        this.method = method;
        this.rawPath = rawPath;
        this.path = rawPath.startsWith("/api/") || rawPath.equals("/api")
                ? Router.normalisePath(rawPath.substring(4)) : null;
    }

    public String action() {
        String a = params.get("action");
        return a == null ? "" : a;
    }

    public String param(String name) {
        return params.get(name);
    }

    public String param(String name, String dflt) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? dflt : v;
    }

    /** The parameter, or retcode BAD_PARAM when it is absent or empty. */
    public String require(String name) {
        String v = params.get(name);
        if (v == null || v.isEmpty()) {
            throw new ApiException(ApiException.BAD_PARAM, "缺少参数 " + name);
        }
        return v;
    }

    public long longParam(String name, long dflt) {
        String v = params.get(name);
        if (v == null || v.isEmpty()) return dflt;
        try {
            return (long) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            throw new ApiException(ApiException.BAD_PARAM, "参数 " + name + " 不是数字");
        }
    }

    public long requireLong(String name) {
        require(name);
        return longParam(name, 0);
    }

    public int intParam(String name, int dflt) {
        return (int) longParam(name, dflt);
    }

    public String sessionId() {
        return cookies.get("sessionid");
    }

    /** The parent the sessionid cookie belongs to, or null. */
    public Model.Parent parent() {
        return state.parentBySession(sessionId());
    }

    /** The logged-in parent, or retcode 1 "not logged in". */
    public Model.Parent requireParent() {
        Model.Parent p = parent();
        if (p == null) {
            throw new ApiException(ApiException.NOT_LOGGED_IN, "not logged in");
        }
        return p;
    }

    @Override
    public String toString() {
        return method + " " + rawPath + (action().isEmpty() ? "" : " action=" + action());
    }
}
