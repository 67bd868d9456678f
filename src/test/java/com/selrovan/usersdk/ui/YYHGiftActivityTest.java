package com.selrovan.usersdk.ui;

import static app.TestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.TestSupport;
import app.account.AccountHelper;
import app.util.ResourceUtil;

import com.selrovan.usersdk.model.GiftItem;
import com.yyh.sdk.YYHSDKAPI;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.UserSdkServer;

@RunWith(RobolectricTestRunner.class)
public class YYHGiftActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private UserSdkServer server;

    @Before
    public void setUp() {
        TestSupport.reset();
        AccountHelper.setAccount(RuntimeEnvironment.getApplication(), TestSupport.seededAccount());
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private YYHGiftActivity open() {
        return Robolectric.setupActivity(YYHGiftActivity.class);
    }

    private static ListView list(YYHGiftActivity page) {
        return view(page.getWindow().getDecorView(), "yyh_list_gift_content");
    }

    private static View row(YYHGiftActivity page, int position) {
        ListView list = list(page);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View root, String name) {
        return ((TextView) view(root, name)).getText().toString();
    }

    private YYHGiftActivity openWithGifts() throws Exception {
        server = TestSupport.startServer();
        final YYHGiftActivity page = open();
        TestSupport.await(() -> list(page).getAdapter() != null);
        return page;
    }

    @Test
    public void giftsAreListedAndReceivingFillsTheCode() throws Exception {
        final YYHGiftActivity page = openWithGifts();
        ListAdapter adapter = list(page).getAdapter();
        assertEquals(3, adapter.getCount());
        assertEquals(View.GONE, view(page.getWindow().getDecorView(), "yyh_layout_gift_empty").getVisibility());
        View first = row(page, 0);
        assertEquals("新手礼包", text(first, "yyh_text_gift_item_title"));
        assertEquals(ResourceUtil.getString(page, "yyh_btn_gift_get"), text(first, "yyh_btn_gift_item_operate"));
        assertEquals(ResourceUtil.getString(page, "yyh_btn_gift_sold_out"), text(row(page, 1), "yyh_btn_gift_item_operate"));
        View notBegun = row(page, 2);
        assertEquals(ResourceUtil.getString(page, "yyh_btn_gift_not_begun"), text(notBegun, "yyh_btn_gift_item_operate"));
        view(notBegun, "yyh_btn_gift_item_operate").performClick();
        assertFalse(((GiftItem) adapter.getItem(2)).requesting);
        assertEquals("gift_list", server.lastRequest().get("method"));

        view(first, "yyh_btn_gift_item_operate").performClick();
        final GiftItem item = (GiftItem) adapter.getItem(0);
        assertEquals(ResourceUtil.getString(page, "yyh_btn_gift_getting"), text(row(page, 0), "yyh_btn_gift_item_operate"));
        TestSupport.await(() -> item.code != null);
        assertEquals(1, item.remainCount);
        View received = row(page, 0);
        assertEquals(View.VISIBLE, view(received, "yyh_layout_gift_item_code_bottom").getVisibility());
        assertEquals(item.code, text(received, "yyh_text_gift_item_code"));
        assertEquals(ResourceUtil.getString(page, "yyh_btn_gift_have_got"), text(received, "yyh_btn_gift_item_operate"));

        view(received, "yyh_layout_gift_item_copyArea").performClick();
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(item.code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(ShadowToast.getTextOfLatestToast().contains(item.code));
    }

    @Test
    public void soldOutOnTheServerToastsItsMessage() throws Exception {
        final YYHGiftActivity page = openWithGifts();
        GiftItem stale = (GiftItem) list(page).getAdapter().getItem(1);
        stale.remainCount = 1;
        view(row(page, 1), "yyh_btn_gift_item_operate").performClick();
        TestSupport.await(() -> "礼包已领完".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, stale.code);
    }

    private void startServerWithoutGifts() throws Exception {
        File seed = folder.newFile("seed.txt");
        Files.write(seed.toPath(), Collections.singletonList("account|ticket-1001|1001|player1001|小明|13800001001|0"),
                StandardCharsets.UTF_8);
        server = TestSupport.startServer(seed.getPath());
    }

    @Test
    public void noGiftsShowsTheEmptyView() throws Exception {
        startServerWithoutGifts();
        final YYHGiftActivity page = open();
        final View empty = view(page.getWindow().getDecorView(), "yyh_layout_gift_empty");
        TestSupport.await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(null, list(page).getAdapter());
    }

    @Test
    public void demoModeFillsSampleGifts() throws Exception {
        startServerWithoutGifts();
        YYHSDKAPI.cpInfo.demoMode = true;
        final YYHGiftActivity page = open();
        TestSupport.await(() -> list(page).getAdapter() != null);
        assertEquals(16, list(page).getAdapter().getCount());
        assertEquals("测试礼包16", text(row(page, 15), "yyh_text_gift_item_title"));
    }

    @Test
    public void loggedOutClosesThePage() {
        AccountHelper.setAccount(RuntimeEnvironment.getApplication(), null);
        assertTrue(open().isFinishing());
    }
}
