/*
 * Shows a recharge screen where the user picks a preset amount from one of two radio rows or types
 * a custom amount, chooses WeChat or Alipay, and taps pay. A tap on pay is throttled, then checked
 * for login and amount range before createOrder scales the amount and sends a ChargeRequest. If
 * the order response parses and its signature is valid, startChannelPay hands the order to
 * PayManager, and a 1001 result closes the screen. The two radio groups and the custom field clear
 * each other through listeners, so only one amount source is set at a time, and each step reports
 * a status code to StatisticsUtil.
 */
package com.selrovan.usersdk.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.account.AccountHelper;
import app.pay.ChargeRequest;
import app.net.request.ResponseCallback;
import app.util.ResourceUtil;
import app.util.SessionUtil;
import app.util.StatisticsUtil;
import app.util.ToastUtils;

import com.selrovan.pay.PayCallback;
import com.selrovan.pay.PayOrderParams;
import com.selrovan.pay.PayManager;
import com.selrovan.pay.PayChannel;
import com.selrovan.pay.PayResult;
import com.selrovan.usersdk.model.ApiResponse;
import com.selrovan.usersdk.model.OrderInfo;
import com.yyh.sdk.YYHSDKAPI;

import java.security.GeneralSecurityException;

/**
 *
 * 充值界面
 */
public class YYHChargeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static, so one throttle is shared by every instance of this screen and survives the screen
     * being recreated; 0 means no pay click has been recorded yet.
     */
    private static long lastClickTime; //记录上次点击时间，防止多次点击
    private RadioGroup topAmountGroup; //上面一行的金额选择框
    private RadioGroup bottomAmountGroup; //下面一行的金额选择框
    private CheckBox wechatCheckBox; //微信checkbox
    private CheckBox alipayCheckBox; //支付宝checkbox
    private EditText customAmountEdit; //自定义金额输入

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The "_v" layout is used only when cpInfo.orientation is SENSOR_PORTRAIT. Any other value
        // gets the "_h" layout.
        int layoutId = YYHSDKAPI.cpInfo.orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT ?
                ResourceUtil.getLayoutId(this, "yyh_activity_charge_v") :
                ResourceUtil.getLayoutId(this, "yyh_activity_charge_h");
        setContentView(layoutId);
        initViews();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        topAmountGroup = findViewById(ResourceUtil.getId(this, "yyh_radioGroup_charge_top"));
        bottomAmountGroup = findViewById(ResourceUtil.getId(this, "yyh_radioGroup_charge_bottom"));
        RadioButton defaultButton = findViewById(ResourceUtil.getId(this, "yyh_radioButton_charge_default"));
        defaultButton.setChecked(true);
        customAmountEdit = findViewById(ResourceUtil.getId(this, "yyh_edit_charge_custom"));
        // Five characters cap a numeric entry at 99999, which fits in an int, so parsing cannot
        // overflow; onClick then rejects anything above 10000.
        customAmountEdit.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(5) //自定义输入最多允许输入5个字符
        });
        wechatCheckBox = findViewById(ResourceUtil.getId(this, "yyh_checkbox_charge_wechat"));
        alipayCheckBox = findViewById(ResourceUtil.getId(this, "yyh_checkbox_charge_alipay"));
        // WeChat is the default channel; the two checkboxes are kept mutually exclusive only by
        // the layout clicks handled in onClick.
        wechatCheckBox.setChecked(true);
        //关闭界面
        findViewById(ResourceUtil.getId(this, "yyh_layout_back")).setOnClickListener(this);
        //微信支付选项
        findViewById(ResourceUtil.getId(this, "yyh_layout_charge_wechat")).setOnClickListener(this);
        //支付宝支付选项
        findViewById(ResourceUtil.getId(this, "yyh_layout_charge_alipay")).setOnClickListener(this);
        //支付按钮
        findViewById(ResourceUtil.getId(this, "yyh_button_charge_pay")).setOnClickListener(this);
        // Listeners are attached only after the default radio button is checked, so that initial
        // check does not clear the custom field or the other row.
        topAmountGroup.setOnCheckedChangeListener(topCheckedListener);
        bottomAmountGroup.setOnCheckedChangeListener(bottomCheckedListener);
        customAmountEdit.addTextChangedListener(customAmountWatcher);
    }

    private TextWatcher customAmountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            //清除金额选择框的选择
            if (s != null && s.length() > 0) {
                clearGroupCheck(topAmountGroup, topCheckedListener);
                clearGroupCheck(bottomAmountGroup, bottomCheckedListener);
            }
        }
    };

    /**
     * 选中上面的金额时清除下面的选择和自定义金额
     */
    private RadioGroup.OnCheckedChangeListener topCheckedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // NO_ID arrives when the group is cleared, and ignoring it keeps a clear from wiping
            // the custom amount.
            if (checkedId != View.NO_ID) {
                clearGroupCheck(bottomAmountGroup, bottomCheckedListener);
                customAmountEdit.setText(null);
                customAmountEdit.clearFocus();
            }
        }
    };

    /**
     * 选中下面的金额时清除上面的选择和自定义金额
     */
    private RadioGroup.OnCheckedChangeListener bottomCheckedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId != View.NO_ID) {
                clearGroupCheck(topAmountGroup, topCheckedListener);
                customAmountEdit.setText(null);
                customAmountEdit.clearFocus();
            }
        }
    };

    /**
     * The listener is removed before clearCheck and restored after it, so a programmatic clear
     * does not call back into the listeners and start a chain of clears between the two rows.
     */
    private void clearGroupCheck(RadioGroup group, RadioGroup.OnCheckedChangeListener listener) {
        group.setOnCheckedChangeListener(null);
        group.clearCheck();
        group.setOnCheckedChangeListener(listener);
    }


    /**
     * 拉起对应的支付通道
     * @param payChannel
     * @param orderId
     */
    private void startChannelPay(PayChannel payChannel, String orderId, String payInfo){

        // Every result is reported with its code and order id before success or failure is
        // decided.
        PayManager.pay(this, payChannel, new PayOrderParams(orderId, payInfo),
                new PayCallback() {
                    @Override
                    public void onResult(PayResult result) {
                        StatisticsUtil.report(YYHChargeActivity.this, result.getCode(), "orderId=" +
                                result.getOrderId());
                        // Only code 1001 counts as success: the session is notified and the screen
                        // closes; any other code shows the result message and leaves the screen
                        // open for another try.
                        if (result.getCode() == 1001) {
                            SessionUtil.notifyPaySuccess();
                            finish();
                        } else {
                            ToastUtils.show(YYHChargeActivity.this, result.getMessage());
                        }
                    }
                });
    }

    /**
     * 请求下单
     */
    private void createOrder(final String payChannel, final int payAmount) {
        // The progress shown here is hidden on every exit: in onError, at the end of onSuccess,
        // and in the signing catch block.
        showProgress(getString(ResourceUtil.getStringId(this, "yyh_text_pay_progress")));
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onError(Exception e) {
                reportPayStatus(5012, payChannel, payAmount);
                ToastUtils.show(YYHChargeActivity.this, "下单失败:网络异常");
                hideProgress();
            }

            @Override
            public void onSuccess(String str) {
                ApiResponse<OrderInfo> response = OrderInfo.parse(str);
                if (response != null && response.isSuccess()) {
                    // The payment channel is only started when the returned order's signature
                    // checks out; an invalid signature reports 5014 and stops.
                    if (response.data.isSignValid()) {
                        reportPayStatus(5010, payChannel, payAmount);
                        // Any channel string other than PAY_WX_MWEB maps to the Alipay channel.
                        PayChannel channel = payChannel.equals(ChargeRequest.PAY_WX_MWEB) ?
                                PayChannel.WECHAT_H5_CHANNEL : PayChannel.ALIPAY_CHANNEL;
                        startChannelPay(channel, response.data.orderId, response.data.payInfo);
                    } else {
                        reportPayStatus(5014, payChannel, payAmount);
                        ToastUtils.show(YYHChargeActivity.this, "下单失败:验签失败");
                    }
                } else {
                    reportPayStatus(5013, payChannel, payAmount);
                    ToastUtils.show(YYHChargeActivity.this, "下单失败:api异常");
                }
                hideProgress();
            }
        };
        try {
            int amount;
            // For example, a chosen amount of 6 is sent as 600 normally, or as 60 in demo mode.
            if (ToastUtils.isDemoMode(this)) {
                //如果是demo模式，充值金额扩大10倍
                amount = payAmount * 10;
            } else {
                //充值金额扩大100倍，精确到分
                amount = payAmount * 100;
            }
            if (ToastUtils.isDemoMode(this)) {
                ToastUtils.show(this, "demo中实际充值金额为输入金额的1/10");
            }
            // A GeneralSecurityException raised while building or sending the request lands in the
            // catch below, and no callback is expected in that case.
            ChargeRequest request = new ChargeRequest(this, AccountHelper.getAccount().userName, amount, payChannel, responseCallback);
            request.send();
        } catch (GeneralSecurityException e) {
            reportPayStatus(5011, payChannel, payAmount);
            ToastUtils.show(this, "下单失败:签名异常");
            hideProgress();
        }
    }

    private void reportPayStatus(int statusCode, String payChannel, int payAmount) {
        // The amount reported is the one the user chose, before any scaling.
        String extraInfo = "payChannel=" + payChannel + "&payable=" + payAmount;
        StatisticsUtil.report(this, statusCode, extraInfo);
    }

    /**
     * 获取选择或输入的充值金额
     * @return
     */
    private int getChargeAmount() {
        // A non-empty custom field takes priority over any radio selection; the top row is checked
        // before the bottom row.
        String custom = customAmountEdit.getText().toString();
        int amount = 0;
        RadioButton selectedBtn;

        try {
            if (!TextUtils.isEmpty(custom)) {
                amount = Integer.parseInt(custom);
            } else {
                int topId = topAmountGroup.getCheckedRadioButtonId();
                int bottomId = bottomAmountGroup.getCheckedRadioButtonId();
                if (topId != View.NO_ID) {
                    selectedBtn = topAmountGroup.findViewById(topId);
                    // Preset amounts are read from the radio button's tag, which must be a numeric
                    // string.
                    amount = Integer.parseInt((String) selectedBtn.getTag());
                } else if (bottomId != View.NO_ID) {
                    selectedBtn = bottomAmountGroup.findViewById(bottomId);
                    amount = Integer.parseInt((String) selectedBtn.getTag());
                }
            }
        } catch (Exception e) {
        }

        // Any parse failure, such as non-numeric text or a missing tag, leaves 0, and onClick
        // rejects that as an illegal amount.
        return amount;
    }

    /**
     * 返回不允许连续快速点击
     * @return
     */
    private boolean isDoubleClick() {
        long currentTime =  System.currentTimeMillis();
        if (lastClickTime == 0) {
            lastClickTime = currentTime;
            return false;
        }

        // A blocked click does not update lastClickTime, so the window counts from the last
        // accepted click. For example, with an accepted click at 0 ms, a tap at 1000 ms is blocked
        // and a tap at 1600 ms is allowed. Math.abs also makes a jump of more than 1500 ms counted
        // as elapsed when the clock goes backwards.
        if (Math.abs(currentTime - lastClickTime) > 1500) {
            lastClickTime = currentTime;
            return false;
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getId(this, "yyh_layout_back")) {
            //返回键
            onBackPressed();
        } else if (v.getId() == ResourceUtil.getId(this, "yyh_layout_charge_wechat")) {
            wechatCheckBox.setChecked(true);
            alipayCheckBox.setChecked(false);
        } else if (v.getId() == ResourceUtil.getId(this, "yyh_layout_charge_alipay")) {
            wechatCheckBox.setChecked(false);
            alipayCheckBox.setChecked(true);
        } else if (v.getId() == ResourceUtil.getId(this, "yyh_button_charge_pay")) {
            //不允许连续点击
            if (isDoubleClick()) {
                return;
            }
            // Login is checked before the amount is read, and the amount must be in the range 1 to
            // 10000 before an order is created.
            if (AccountHelper.isLoggedIn()) {
                int payAmount = getChargeAmount();
                if (payAmount <= 0) {
                    ToastUtils.showRes(this, ResourceUtil.getStringId(this, "yyh_toast_charge_illegal_amount"));
                } else if (payAmount > 10000) {
                    ToastUtils.showRes(this, ResourceUtil.getStringId(this, "yyh_toast_charge_over_amount"));
                } else {
                    // The channel follows the Alipay checkbox alone; if it is unchecked, WeChat H5
                    // is used.
                    String payChannel = alipayCheckBox.isChecked() ? ChargeRequest.PAY_ALIPAY_MOBILE : ChargeRequest.PAY_WX_MWEB;
                    createOrder(payChannel, payAmount);
                }
            } else {
                //未登录情况提示用户去登录
                ToastUtils.showRes(this, ResourceUtil.getStringId(this, "yyh_toast_login_first"));
            }
        }
    }

}
