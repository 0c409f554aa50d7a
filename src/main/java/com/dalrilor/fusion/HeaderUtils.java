package com.dalrilor.fusion;

import java.util.HashMap;
import java.util.Map;

public abstract class HeaderUtils {

    /**
     * Returns a new mutable map on every call, so callers may add headers.
     */
    public static Map<String, String> getRequestHeaders() {
        Map<String, String> headerMap = new HashMap();
        headerMap.put("X-Requested-With", "");
        return headerMap;
    }
}
