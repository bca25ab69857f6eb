/*
 * Collects key/value pairs in a HashMap and renders them as one JSONObject string; put returns
 * this so calls can be chained.
 */
package com.tendcloud.tenddata;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

final class JsonBuilder {
    
    Map params;
    
    private void init() {
        params = new HashMap();
    }
    
    public JsonBuilder() {
        init();
    }
    
    public JsonBuilder(String key, Object value) {
        init();
        params.put(key, value);
    }
    
    /**
     * Putting a key again overwrites its earlier value.
     */
    public JsonBuilder put(String key, Object value) {
        params.put(key, value);
        return this;
    }
    
    public String toJson() {
        return new JSONObject(params).toString();
    }
}
