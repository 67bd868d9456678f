/*
 * Parses the code and msg of a reply. Subclass parsers in this package reuse the package-private
 * read to get the data object as well.
 */
package com.selrovan.usersdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器应答 {"code":0,"msg":"...","data":...}, code 为 0 时成功
 */
public class ApiResult {

    /**
     * Stays -1 until read succeeds, so a result that was never read does not count as success.
     */
    public int code = -1;
    public String msg;

    /** JSON 无法解析时返回 null */
    public static ApiResult parse(String json) {
        ApiResult result = new ApiResult();
        try {
            result.read(json);
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /** 读取 code 与 msg, 返回 data 对象(没有时为 null) */
    JSONObject read(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        // getInt throws when code is missing, so such a reply is unparseable; a missing msg only
        // becomes an empty string.
        code = obj.getInt("code");
        msg = obj.optString("msg", "");
        return obj.optJSONObject("data");
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public String getMessage() {
        return msg;
    }
}
