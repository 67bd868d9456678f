package com.selrovan.usersdk.ui;

import static app.TestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import app.TestSupport;
import app.account.AccountHelper;
import app.account.ActivityHolder;
import app.util.ResourceUtil;

import com.selrovan.pay.PayManager;
import com.selrovan.usersdk.model.Account;
import com.yyh.sdk.YYHSDKAPI;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import server.UserSdkServer;

@RunWith(RobolectricTestRunner.class)
public class YYHChargeActivityTest {

    private UserSdkServer server;
    private YYHChargeActivity page;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        server = TestSupport.startServer();
        TestSupport.newGameKey();
        Activity game = Robolectric.setupActivity(Activity.class);
        ActivityHolder.setActivity(game);
        Account account = TestSupport.seededAccount();
        AccountHelper.setAccount(game, account);
        page = Robolectric.setupActivity(YYHChargeActivity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private View find(String name) {
        return view(page.getWindow().getDecorView(), name);
    }

    private void pay() {
        // each tap comes after the page's 1.5 s guard against double taps
        TestSupport.setStatic(YYHChargeActivity.class, "lastClickTime", 0L);
        find("yyh_button_charge_pay").performClick();
    }

    private String lastReport() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("statistics");
        return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
    }

    @Test
    public void presetAmountMakesASignedOrderThatTheUnpaidBillingAnswers() {
        pay();
        TestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("未支付"));
        assertEquals("chargeAppBean", server.lastRequest().get("method"));
        assertEquals("600", server.lastRequest().get("amount"));
        assertEquals("WX_MWEB", server.lastRequest().get("channel_id"));
        assertTrue(ShadowLog.getLogsForTag("statistics").get(0).msg.startsWith("5010 "));
        assertFalse(page.isFinishing());
    }

    @Test
    public void customAmountWinsAndAlipayIsChosenByItsRow() {
        find("yyh_layout_charge_alipay").performClick();
        ((EditText) find("yyh_edit_charge_custom")).setText("88");
        assertEquals(View.NO_ID, ((RadioGroup) find("yyh_radioGroup_charge_top")).getCheckedRadioButtonId());
        pay();
        TestSupport.await(() -> server.lastRequest().containsKey("amount"));
        assertEquals("8800", server.lastRequest().get("amount"));
        assertEquals("ALIPAY_MOBILE", server.lastRequest().get("channel_id"));

        RadioGroup bottom = (RadioGroup) find("yyh_radioGroup_charge_bottom");
        bottom.check(bottom.getChildAt(2).getId());
        assertEquals("", ((EditText) find("yyh_edit_charge_custom")).getText().toString());
        pay();
        TestSupport.await(() -> "50000".equals(server.lastRequest().get("amount")));
    }

    @Test
    public void demoModeChargesATenth() {
        YYHSDKAPI.cpInfo.demoMode = true;
        pay();
        TestSupport.await(() -> server.lastRequest().containsKey("amount"));
        assertEquals("60", server.lastRequest().get("amount"));
    }

    @Test
    public void zeroTooMuchAndLoggedOutAreRefused() {
        ((EditText) find("yyh_edit_charge_custom")).setText("0");
        pay();
        assertEquals(ResourceUtil.getString(page, "yyh_toast_charge_illegal_amount"), ShadowToast.getTextOfLatestToast());
        ((EditText) find("yyh_edit_charge_custom")).setText("10001");
        pay();
        assertEquals(ResourceUtil.getString(page, "yyh_toast_charge_over_amount"), ShadowToast.getTextOfLatestToast());
        AccountHelper.setAccount(page, null);
        ((EditText) find("yyh_edit_charge_custom")).setText("10000");
        pay();
        assertEquals(ResourceUtil.getString(page, "yyh_toast_login_first"), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.lastRequest().isEmpty());
    }

    @Test
    public void quickSecondTapIsIgnored() {
        ((EditText) find("yyh_edit_charge_custom")).setText("0");
        pay();
        ShadowToast.reset();
        find("yyh_button_charge_pay").performClick();
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidAnswerClosesThePageAndFetchesTheAccountAgain() {
        PayManager.setAnswerPaid(true);
        pay();
        TestSupport.await(page::isFinishing);
        TestSupport.await(() -> AccountHelper.getAccount().balance == 5000);
    }

    @Test
    public void unsignableOrderIsReported() {
        YYHSDKAPI.cpInfo.secret = "not a key";
        pay();
        assertEquals("下单失败:签名异常", ShadowToast.getTextOfLatestToast());
        assertTrue(lastReport().startsWith("5011 "));
    }
}
