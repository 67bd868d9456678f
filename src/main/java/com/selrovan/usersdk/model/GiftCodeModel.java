/*
 * Turns a server answer into the result of claiming one gift code. ApiResponse.read yields the
 * data object, and its fields are copied into a new model that becomes the response's data. A null
 * data object leaves data unset, and any exception makes parse return null, so callers must check
 * both.
 */
package com.selrovan.usersdk.model;

import org.json.JSONObject;

public class GiftCodeModel {

    /** -1: 未领到, message 为原因 */
    public int status;
    public String message;
    public int giftId;
    public String code;
    public String codeExtra;
    public long receiveTime;

    public static ApiResponse<GiftCodeModel> parse(String json) {
        ApiResponse<GiftCodeModel> response = new ApiResponse<GiftCodeModel>();
        try {
            JSONObject data = response.read(json);
            if (data != null) {
                GiftCodeModel model = new GiftCodeModel();
                // Absent numeric keys read as 0, absent code and codeExtra stay null, and an
                // absent message becomes an empty string.
                model.status = data.optInt("status");
                model.message = data.optString("message", "");
                model.giftId = data.optInt("giftId");
                model.code = data.optString("code", null);
                model.codeExtra = data.optString("codeExtra", null);
                model.receiveTime = data.optLong("receiveTime");
                response.data = model;
            }
            return response;
        } catch (Exception e) {
            return null;
        }
    }
}
