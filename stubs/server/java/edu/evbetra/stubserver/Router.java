package edu.evbetra.stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the stand-in for the app's backend servers (see stubs/server).
 * Maps (verb, path under /api/, action) to a handler. Paths are compared without leading and
 * trailing slashes; a route registered with action "" answers requests that carry no action.
 */
public class Router {
    /** Computes the reply (a JSON-serialisable object) from the request and the shared state. */
    public interface Handler {
        Object handle(Request req);
    }

    private final Map<String, Handler> routes = new LinkedHashMap<>();

    public static String normalisePath(String path) {
        String p = path;
        while (p.startsWith("/")) p = p.substring(1);
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p;
    }

    private static String key(String verb, String path, String action) {
        return verb.toUpperCase() + " " + normalisePath(path) + " " + (action == null ? "" : action);
    }

    public Router add(String verb, String path, String action, Handler h) {
        if (routes.putIfAbsent(key(verb, path, action), h) != null) {
            throw new IllegalStateException("route registered twice: " + key(verb, path, action));
        }
        return this;
    }

    public Router get(String path, String action, Handler h) {
        return add("GET", path, action, h);
    }

    public Router post(String path, String action, Handler h) {
        return add("POST", path, action, h);
    }

    /** The handler for the request, or null when no route matches. */
    public Handler find(Request req) {
        return routes.get(key(req.method, req.path, req.action()));
    }

    public int size() {
        return routes.size();
    }
}
