/*
 * Holds the fields of a user account. parseResponse fills them from the data object of a server
 * reply, after ApiResult has read code and msg.
 */
package com.selrovan.usersdk.model;

import org.json.JSONObject;

public class Account {

    public String ticket;
    public String userName;
    public String nickName;
    public String phone;
    public String name;
    public String idcard;
    public long userId;
    public int balance;
    public boolean realNameAuthentication;

    public boolean isRealNameAuthentication() {
        return realNameAuthentication;
    }

    /** JSON 无法解析时返回 null */
    public static ApiResponse<Account> parseResponse(String json) {
        ApiResponse<Account> response = new ApiResponse<Account>();
        try {
            // read throws on malformed JSON or a missing code, which ends in the catch. A valid
            // reply without a data object leaves data null.
            JSONObject data = response.read(json);
            if (data != null) {
                Account account = new Account();
                // Missing strings become empty rather than null, missing numbers become 0, and a
                // missing flag becomes false.
                account.ticket = data.optString("ticket", "");
                account.userName = data.optString("userName", "");
                account.nickName = data.optString("nickName", "");
                account.phone = data.optString("phone", "");
                account.name = data.optString("name", "");
                account.idcard = data.optString("idcard", "");
                account.userId = data.optLong("userId");
                account.balance = data.optInt("balance");
                account.realNameAuthentication = data.optBoolean("realNameAuthentication");
                response.data = account;
            }
            // Returned even when code is nonzero; callers check isSuccess and data, as
            // AccountSync.login does.
            return response;
        } catch (Exception e) {
            return null;
        }
    }
}
