/*
 * Stand-in server (not the real store API): the route table. MAPI endpoints are named by verb and
 * the part of the path after /v1/api/ ("cart/item"); other services are mounted under a path
 * prefix ("/images/").
 */
package com.dalbenex.standin;

import java.util.LinkedHashMap;
import java.util.Map;

public class Routes {
    public static final String API_PREFIX = "/v1/api/";

    private final Map<String, Handler> mapi = new LinkedHashMap<>();
    private final Map<String, Handler> mounts = new LinkedHashMap<>();

    public Routes get(String endpoint, Handler handler) {
        return mapi("GET", endpoint, handler);
    }

    public Routes post(String endpoint, Handler handler) {
        return mapi("POST", endpoint, handler);
    }

    public Routes put(String endpoint, Handler handler) {
        return mapi("PUT", endpoint, handler);
    }

    public Routes delete(String endpoint, Handler handler) {
        return mapi("DELETE", endpoint, handler);
    }

    public Routes mapi(String method, String endpoint, Handler handler) {
        if (mapi.put(method + " " + endpoint, handler) != null) {
            throw new IllegalStateException("Route registered twice: " + method + " " + endpoint);
        }
        return this;
    }

    /** Serves every path starting with prefix (which starts and ends with '/'). */
    public Routes mount(String prefix, Handler handler) {
        mounts.put(prefix, handler);
        return this;
    }

    Handler mapiHandler(String method, String endpoint) {
        return mapi.get(method + " " + endpoint);
    }

    boolean hasEndpoint(String endpoint) {
        for (String key : mapi.keySet()) {
            if (key.substring(key.indexOf(' ') + 1).equals(endpoint)) {
                return true;
            }
        }
        return false;
    }

    Handler mountHandler(String path) {
        String best = null;
        for (String prefix : mounts.keySet()) {
            if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                best = prefix;
            }
        }
        return best == null ? null : mounts.get(best);
    }
}
