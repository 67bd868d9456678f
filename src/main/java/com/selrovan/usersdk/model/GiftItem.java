/*
 * Holds one gift package in the list. fromJson fills it from one element of the server answer, and
 * createTestItem builds sample items. The requesting flag is client-side only and is never read
 * from JSON.
 */
package com.selrovan.usersdk.model;

import org.json.JSONObject;

public class GiftItem {

    public int id;
    public String title;
    public String content;
    public String startTime;
    public String endTime;
    public int remainCount;
    /** 0 可领取 */
    public int status;
    public String code;
    public String codeExtra;
    public long receiveTime;
    /** 正在请求礼包码 */
    public boolean requesting;

    static GiftItem fromJson(JSONObject obj) {
        GiftItem item = new GiftItem();
        item.id = obj.optInt("id");
        item.title = obj.optString("title", "");
        item.content = obj.optString("content", "");
        item.startTime = obj.optString("startTime", "");
        item.endTime = obj.optString("endTime", "");
        item.remainCount = obj.optInt("remainCount");
        // A missing status reads as 0, which is the claimable value.
        item.status = obj.optInt("status");
        item.code = obj.optString("code", null);
        item.codeExtra = obj.optString("codeExtra", null);
        item.receiveTime = obj.optLong("receiveTime");
        return item;
    }

    /** demo 模式下的示例礼包 */
    public static GiftItem createTestItem(int i) {
        // The values grow from i: for i = 2 the item gets id 3, content ending in x300 and
        // remainCount 98, while status stays 0 and code stays null.
        GiftItem item = new GiftItem();
        item.id = i + 1;
        item.title = "测试礼包" + (i + 1);
        item.content = "金币x" + ((i + 1) * 100);
        item.startTime = "2020-01-01";
        item.endTime = "2030-12-31";
        item.remainCount = 100 - i;
        return item;
    }
}
