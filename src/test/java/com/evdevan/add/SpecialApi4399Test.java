/*
 * Calls each SpecialApi4399 entry point from a plain Robolectric activity, where every call
 * reports CODE_FAILED through the listener with a message naming the function it invoked. The test
 * then inspects the params that the call built. The listener copies its three arguments into
 * fields, so each assertion reads the most recent callback.
 */
package com.evdevan.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lanvelor.evdevan.core.SsjjFNListener;
import com.lanvelor.evdevan.core.SsjjFNParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpecialApi4399Test {

    private Activity activity;
    private int code;
    private String message;
    private SsjjFNParams params;
    /**
     * Stores each callback's code, message and params for the assertions that follow.
     */
    private final SsjjFNListener listener = (c, msg, p) -> {
        code = c;
        message = msg;
        params = p;
    };

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        // code starts at -1, so a call that never reaches the listener fails the CODE_FAILED
        // check.
        code = -1;
    }

    private void assertReached(String function) {
        assertEquals(SpecialApi4399.CODE_FAILED, code);
        // The message doubles as the assertion text, so a failure shows what the call reported.
        assertTrue(message, message.contains(function));
    }

    @Test
    public void eachCallReachesThePlatformWithItsNameAndParams() {
        Object picture = new Object();
        SpecialApi4399.uploadPicture(activity, picture, true, listener);
        assertReached("4399UploadPictureFunc");
        assertEquals(picture, params.get(SpecialApi4399.PARAM_KEY_UPLOAD_PICTURE));
        assertEquals(Boolean.TRUE, params.get(SpecialApi4399.PARAM_KEY_UPLOAD_IS_SHRINK));

        // The share item's fields go into params under their own keys, the type constant becomes
        // its string value, and the add-params key defaults to an empty string.
        SpecialApi4399.share(activity, new SpecialApi4399.ShareItem("标题", "描述", "http://share.example", "/img.png"),
                SpecialApi4399.ShareItem.TYPE_WX_FRIEND, listener);
        assertReached("4399Share");
        assertEquals("标题", params.get(SpecialApi4399.PARAM_KEY_SHARE_ITEM_TITLE));
        assertEquals("/img.png", params.get(SpecialApi4399.PARAM_KEY_SHARE_ITEM_IMAGE_PATH));
        assertEquals("wechat_friend", params.get(SpecialApi4399.PARAM_KEY_SHARE_TYPE));
        assertEquals("", params.get(SpecialApi4399.PARAM_KEY_SHARE_ITEM_IS_ADD_PARMS));

        // A null item still puts the title key into params, holding null.
        SpecialApi4399.share(activity, null, SpecialApi4399.ShareItem.TYPE_WX_TIME_LINE, listener);
        assertTrue(params.containsKey(SpecialApi4399.PARAM_KEY_SHARE_ITEM_TITLE));
        assertNull(params.get(SpecialApi4399.PARAM_KEY_SHARE_ITEM_TITLE));
        assertEquals("wechat_time_line", params.get(SpecialApi4399.PARAM_KEY_SHARE_TYPE));

        SpecialApi4399.loginByQRCode(activity, "http://qr.example/1", listener);
        assertReached("4399LoginByQRCodeFunc");
        assertEquals("http://qr.example/1", params.get(SpecialApi4399.PARAM_KEY_QRC_URL));

        SpecialApi4399.confirmQRCodeLogin(activity, listener);
        assertReached("4399ConfirmQRCodeLoginFunc");
        // A call that takes no arguments delivers null params to the listener.
        assertNull(params);

        SpecialApi4399.getAssiSupportFuncs(activity, listener);
        // For the support check, the message names the API constant itself.
        assertReached(SpecialApi4399.API_4399CheckAssiSupportFunc);
    }

    @Test
    public void assiFunctionNamesHaveADefault() {
        // getNameById maps known ids to their names, and any other id, such as 42, to a default
        // name.
        assertEquals("\u9352\u55d5\u97e9\u5a13\u544a\u5799", SpecialApi4399.AssiFunc.getNameById(SpecialApi4399.AssiFunc.SHARE_GAME));
        assertEquals("\u7ec0\u714e\u5bd8", SpecialApi4399.AssiFunc.getNameById(SpecialApi4399.AssiFunc.WEB_GIFT));
        assertEquals("\u93c2\u9881\u7b22\u7457\ufffd?", SpecialApi4399.AssiFunc.getNameById(42));
    }
}
