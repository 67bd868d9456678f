/*
 * Parses the gift list answer, turning each element of the gifts array into a GiftItem in order.
 * As with the other models, a null data object leaves data unset and any exception returns null.
 */
package com.selrovan.usersdk.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GiftListModel {

    public List<GiftItem> gifts;

    public static ApiResponse<GiftListModel> parse(String json) {
        ApiResponse<GiftListModel> response = new ApiResponse<GiftListModel>();
        try {
            JSONObject data = response.read(json);
            if (data != null) {
                GiftListModel model = new GiftListModel();
                // When data is present the list is never null; a missing gifts array gives an
                // empty list.
                model.gifts = new ArrayList<GiftItem>();
                JSONArray array = data.optJSONArray("gifts");
                for (int i = 0; array != null && i < array.length(); i++) {
                    // An element that is not an object throws here, so the whole parse returns
                    // null.
                    model.gifts.add(GiftItem.fromJson(array.getJSONObject(i)));
                }
                response.data = model;
            }
            return response;
        } catch (Exception e) {
            return null;
        }
    }
}
