/*
 * Stand-in for the 4399 platform library: a function call's answer.
 */
package com.lanvelor.evdevan.core;

public interface SsjjFNListener {
    void onCallback(int code, String msg, SsjjFNParams params);
}
