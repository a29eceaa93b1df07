// Stands in for the platform's library: JSON, handed on to Gson.
package com.techcenter.util;

import com.google.gson.Gson;

import java.util.Map;

public final class JsonUtil {
    private static final Gson GSON = new Gson();

    private JsonUtil() {
    }

    public static String convert2Json(Map<String, Object> map) {
        return GSON.toJson(map);
    }
}
