/*
 * Shows the logged-in user's gift packs in a list, lets them claim a gift code and copy it to the
 * clipboard. onCreate closes the screen unless an account is logged in, then loadGifts fetches the
 * list and builds a GiftAdapter from it; the adapter calls back into onCopyCode and onReceiveGift.
 * Claiming marks the item as requesting, sends a GiftCodeRequest, and on reply updates the same
 * list item in place, with a toast for every outcome except a successful claim. In demo mode an
 * empty server list is replaced with test items.
 */
package com.selrovan.usersdk.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.account.AccountHelper;
import app.sdk.core.adapter.GiftAdapter;
import app.pay.GiftCodeRequest;
import app.pay.GiftListRequest;
import app.net.request.ResponseCallback;
import app.util.ResourceUtil;
import app.util.ToastUtils;

import com.selrovan.usersdk.model.ApiResponse;
import com.selrovan.usersdk.model.GiftCodeModel;
import com.selrovan.usersdk.model.GiftItem;
import com.selrovan.usersdk.model.GiftListModel;

import java.util.ArrayList;

/**
 * 显示礼包的页面
 */
public class YYHGiftActivity extends BaseActivity implements GiftAdapter.GiftActionListener {

    private ListView giftList; //礼包列表
    private ViewGroup emptyView; //空列表提示
    private GiftAdapter giftAdapter; //列表适配器

    public static void launch(Context context) {
        // A null context is ignored and nothing is launched.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, YYHGiftActivity.class);
        //如果传入的context不是Activity，需要为其加上新任务标志启动对应的Activity
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish is followed by return, so no layout is set and no request is sent when no account
        // is logged in.
        if (!AccountHelper.isLoggedIn()) {
            finish();
            return;
        }
        setContentView(ResourceUtil.getLayoutId(getBaseContext(), "yyh_activity_gift"));
        initViews();
        loadGifts();
    }

    /**
     * 请求礼包数据
     */
    private void loadGifts() {
        showLoading();
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onError(Exception e) {
                YYHGiftActivity.this.hideProgress();
                e.printStackTrace();
                emptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(String str) {
                YYHGiftActivity.this.hideProgress();
                ApiResponse<GiftListModel> response = GiftListModel.parse(str);
                //demo模式下列表为空时使用测试列表
                if (ToastUtils.isDemoMode(YYHGiftActivity.this) && response != null && response.data != null) {
                    // The test items are used only in demo mode, only when the response and its
                    // data parsed, and only when the server list is null or empty.
                    if (response.data.gifts == null || response.data.gifts.size() == 0) {
                        response.data.gifts = new ArrayList<GiftItem>();
                        for (int i = 0; i < 16; i++) {
                            response.data.gifts.add(GiftItem.createTestItem(i));
                        }
                    }
                }
                // giftAdapter is created only here, so it stays null until a non-empty list
                // arrives; a failed parse, missing data or an empty list shows the empty view
                // instead.
                if (response != null && response.data != null && response.data.gifts != null && response.data.gifts.size() > 0) {
                    giftAdapter = new GiftAdapter(response.data.gifts, YYHGiftActivity.this);
                    giftList.setAdapter(giftAdapter);
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        };
        // The request uses the logged-in account's ticket and this app's package name.
        GiftListRequest request = new GiftListRequest(this, AccountHelper.getAccount().ticket,
                getPackageName(), 0, 20, responseCallback);
        request.send();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        findViewById(ResourceUtil.getId(this, "yyh_layout_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        giftList = findViewById(ResourceUtil.getId(this, "yyh_list_gift_content"));
        emptyView = findViewById(ResourceUtil.getId(this, "yyh_layout_gift_empty"));
    }

    @Override
    public void onCopyCode(int position, GiftItem item) {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            ClipData clipData = ClipData.newPlainText(null, item.code);
            clipboardManager.setPrimaryClip(clipData);
        }
        ToastUtils.show(this, "已复制礼包码" + item.code + "至粘贴板");
    }

    @Override
    public void onReceiveGift(final int position, GiftItem giftItem) {
        // A claim goes ahead only when the gift has not been received, its status is 0, some
        // remain, and no claim for it is already in flight.
        if (giftItem.receiveTime <= 0 && giftItem.status == 0 &&
                giftItem.remainCount > 0 && !giftItem.requesting) {
            // The flag is set and the list redrawn before sending, so repeated taps are refused by
            // the check above until a reply clears it.
            giftItem.requesting = true;
            giftAdapter.notifyDataSetChanged();
            ResponseCallback responseCallback = new ResponseCallback() {
                @Override
                public void onError(Exception e) {
                    // The item is looked up again by position when the reply arrives, rather than
                    // using the item captured at tap time.
                    GiftItem item = (GiftItem) giftAdapter.getItem(position);
                    if (item != null) {
                        item.requesting = false;
                    }
                    giftAdapter.notifyDataSetChanged();
                    ToastUtils.show(YYHGiftActivity.this, "获取礼包码失败");
                }

                @Override
                public void onSuccess(String str) {
                    GiftItem item = (GiftItem) giftAdapter.getItem(position);
                    if (item != null) {
                        item.requesting = false;
                    } else {
                        // If no item exists at that position, the reply is dropped with no toast.
                        return;
                    }
                    giftAdapter.notifyDataSetChanged();
                    ApiResponse<GiftCodeModel> response = GiftCodeModel.parse(str);
                    String toastMsg = "";
                    if (response != null && response.isSuccess()) {
                        if (response.data == null) {
                            //没有返回数据
                            toastMsg = "获取礼包码失败";
                        } else {
                            // A status of -1 means the server refused the claim, and its message
                            // is shown as the toast.
                            if (response.data.status == -1) {
                                //返回错误状态，提示服务端的信息
                                toastMsg = response.data.message;
                                giftAdapter.notifyDataSetChanged();
                            } else {
                                //获取礼包码成功，通过记录的giftId来定位具体更新哪个列表项
                                if (item.id == response.data.giftId) {
                                    // The item is updated only when its id matches the returned
                                    // giftId; if they differ nothing changes, and in both cases
                                    // the return skips the toast.
                                    item.remainCount--;
                                    item.code = response.data.code;
                                    item.codeExtra = response.data.codeExtra;
                                    item.receiveTime = response.data.receiveTime;
                                    giftAdapter.notifyDataSetChanged();
                                }
                                return;
                            }
                        }
                    } else {
                        // The server's message is preferred, and the generic failure text is used
                        // when the response is missing or its message is empty.
                        if (response != null && !TextUtils.isEmpty(response.getMessage())) {
                            toastMsg = response.getMessage();
                        } else {
                            toastMsg = "获取礼包码失败";
                        }
                    }
                    ToastUtils.show(YYHGiftActivity.this, toastMsg);
                }
            };
            GiftCodeRequest request = new GiftCodeRequest(this, AccountHelper.getAccount().ticket,
                    getPackageName(), giftItem.id, responseCallback);
            request.send();
        }
    }

}
