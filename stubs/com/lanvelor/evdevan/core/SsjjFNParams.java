/*
 * Stand-in for the 4399 platform library: the parameters of a function call.
 */
package com.lanvelor.evdevan.core;

import java.util.HashMap;

public class SsjjFNParams extends HashMap<String, Object> {

    public void add(String key, String value) {
        put(key, value);
    }

    public void addObj(String key, Object value) {
        put(key, value);
    }
}
