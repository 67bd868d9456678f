/*
 * Checks the JSON parsing of the response models and the string and byte helpers in CipherUtil and
 * SignUtils, with no network or account state involved.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selrovan.usersdk.model.Account;
import com.selrovan.usersdk.model.ApiResponse;
import com.selrovan.usersdk.model.ApiResult;
import com.selrovan.usersdk.model.GiftCodeModel;
import com.selrovan.usersdk.model.GiftListModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

    @Test
    public void answersParseOnlyFromJsonWithACode() {
        // parse returns null for non-JSON text, for null input and for JSON without a code field;
        // any code parses, and only code 0 counts as success.
        assertNull(ApiResult.parse("<html>"));
        assertNull(ApiResult.parse(null));
        assertNull(ApiResult.parse("{\"msg\":\"no code\"}"));
        ApiResult failed = ApiResult.parse("{\"code\":3,\"msg\":\"busy\"}");
        assertFalse(failed.isSuccess());
        assertEquals("busy", failed.getMessage());
        assertTrue(ApiResult.parse("{\"code\":0}").isSuccess());
        assertNull(Account.parseResponse("not json"));
    }

    @Test
    public void accountFieldsThatAreAbsentAreEmpty() {
        // Missing string fields become empty strings rather than null, and a failure response
        // parses with null data.
        ApiResponse<Account> response = Account.parseResponse(
                "{\"code\":0,\"data\":{\"ticket\":\"t\",\"userId\":9,\"balance\":12,\"realNameAuthentication\":true}}");
        Account account = response.data;
        assertEquals("t", account.ticket);
        assertEquals(9, account.userId);
        assertEquals(12, account.balance);
        assertTrue(account.isRealNameAuthentication());
        assertEquals("", account.phone);
        assertEquals("", account.nickName);
        assertNull(Account.parseResponse("{\"code\":1,\"msg\":\"x\"}").data);
    }

    @Test
    public void giftAnswersKeepTheirFields() {
        // Gift fields absent from the JSON keep Java defaults, such as a null code on the first
        // gift.
        GiftListModel list = GiftListModel.parse("{\"code\":0,\"data\":{\"gifts\":[{\"id\":4,\"title\":\"a\","
                + "\"remainCount\":3},{\"id\":5,\"code\":\"C\",\"receiveTime\":77}]}}").data;
        assertEquals(2, list.gifts.size());
        assertEquals(3, list.gifts.get(0).remainCount);
        assertNull(list.gifts.get(0).code);
        assertEquals("C", list.gifts.get(1).code);
        assertEquals(77, list.gifts.get(1).receiveTime);
        GiftCodeModel code = GiftCodeModel.parse("{\"code\":0,\"data\":{\"status\":-1,\"message\":\"none\"}}").data;
        assertEquals(-1, code.status);
        assertEquals("none", code.message);
    }

    @Test
    public void cipherRoundTripsAndRejectsBadInput() {
        // Round trips hold for strings and byte arrays. Bytes that don't decrypt give an empty
        // array, while a string that is not base64, or that decodes to bytes that don't decrypt,
        // gives null.
        assertEquals("票据", CipherUtil.decrypt(CipherUtil.encrypt("票据")));
        byte[] data = {1, 2, 3};
        assertArrayEquals(data, CipherUtil.decrypt(CipherUtil.encrypt(data)));
        assertEquals(0, CipherUtil.decrypt(new byte[] {1, 2, 3}).length);
        assertNull(CipherUtil.decrypt("not base64 !"));
        assertNull(CipherUtil.decrypt("AAAA"));
        // SignUtils.encrypt yields a fixed 32-character lowercase hex digest for a given input.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", SignUtils.encrypt("123456"));
    }
}
