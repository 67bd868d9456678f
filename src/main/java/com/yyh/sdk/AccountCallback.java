/*
 * Callback interface with one method, onLogout, for the game to implement.
 */
package com.yyh.sdk;

public interface AccountCallback {
    void onLogout();
}
