/*
 * Callback the game implements to receive the Account after a successful login.
 */
package com.yyh.sdk;

import com.selrovan.usersdk.model.Account;

public interface LoginCallback {
    void onLoginSuccess(Account account);
}
