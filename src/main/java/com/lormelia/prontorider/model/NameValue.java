/*
 * Pairs a key with a value, both fixed by the constructor, and carries a map of extra parameters
 * that starts empty.
 */
package com.lormelia.prontorider.model;

import java.util.HashMap;

public class NameValue {
    private String key;
    private String value;
    private HashMap<String, Object> params = new HashMap<>();

    public NameValue() {
    }
    public NameValue(String key, String value) {
        this.value = value;
        this.key = key;

    }
    public String getValue() {
        return value;
    }
    /**
     * Stores the given map itself, so later changes the caller makes show through getParams.
     */
    public void setParams(HashMap<String, Object> params) {
        this.params = params;
    }

    public String getKey() {
        return key;
    }

    public HashMap<String, Object> getParams() {
        return params;
    }
}
