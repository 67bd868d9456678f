/*
 * Stand-in for the 4399 platform library's function entry. The platform is not here, so every
 * function answers CODE_FAILED (0) with a message naming it, and hands back the params.
 */
package com.lanvelor.evdevan.core;

import android.app.Activity;

public class SsjjFNSpecial {

    private static final SsjjFNSpecial INSTANCE = new SsjjFNSpecial();

    public static SsjjFNSpecial getInstance() {
        return INSTANCE;
    }

    public void invoke(Activity activity, String func, SsjjFNParams params, SsjjFNListener listener) {
        if (listener != null) {
            listener.onCallback(0, "unsupported function: " + func, params);
        }
    }
}
