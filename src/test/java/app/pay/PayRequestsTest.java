/*
 * Sends each payment request to a local UserSdkServer and checks the parameters the server
 * recorded. send clears the shared answer, sends, waits until the callback fills answer, and
 * returns the server's last request. Every request must carry the app settings and an RSA
 * signature that the public half of the key from TestSupport.newGameKey verifies; returned orders
 * carry their own signature, checked by OrderInfo.isSignValid.
 */
package app.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import app.TestSupport;
import app.net.request.ResponseCallback;
import app.util.SignUtils;

import com.selrovan.usersdk.model.ApiResponse;
import com.selrovan.usersdk.model.ApiResult;
import com.selrovan.usersdk.model.Goods;
import com.selrovan.usersdk.model.OrderInfo;
import com.yyh.sdk.PayParams;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.Signature;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.UserSdkServer;

@RunWith(RobolectricTestRunner.class)
public class PayRequestsTest {

    private UserSdkServer server;
    private KeyPair keys;
    /**
     * Filled by callback with the body or an "error" text, so the wait in send also ends when a
     * request fails.
     */
    private final String[] answer = new String[1];
    private final ResponseCallback callback = new ResponseCallback() {
        @Override
        public void onSuccess(String response) {
            answer[0] = response;
        }

        @Override
        public void onError(Exception error) {
            answer[0] = "error " + error;
        }
    };

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        server = TestSupport.startServer();
        keys = TestSupport.newGameKey();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Map<String, String> send(app.net.request.UserSdkRequest request) {
        answer[0] = null;
        request.send();
        TestSupport.await(() -> answer[0] != null);
        return server.lastRequest();
    }

    private void assertSigned(String content, Map<String, String> params) throws Exception {
        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(keys.getPublic());
        verifier.update(content.getBytes(StandardCharsets.UTF_8));
        // sign is the Base64 of a SHA1withRSA signature over the UTF-8 bytes of content.
        assertTrue(content, verifier.verify(Base64.decode(params.get("sign"), Base64.DEFAULT)));
    }

    private static void assertAppSettings(Map<String, String> params) {
        assertEquals("10001", params.get("app_id"));
        assertEquals("game-app-key", params.get("app_key"));
        assertEquals("1.0.0", params.get("sdk_version_name"));
        assertEquals("1", params.get("apiVer"));
        // sk must equal SignUtils.encrypt of the t parameter followed by the salt, so it changes
        // with t on each request.
        assertEquals(SignUtils.encrypt(params.get("t") + "YOUR_SIGN_SALT"), params.get("sk"));
    }

    private static Goods goods(int amount) {
        Goods goods = new Goods();
        goods.id = 7;
        goods.name = "钻石";
        goods.description = "60颗";
        goods.amount = amount;
        return goods;
    }

    @Test
    public void chargeRequestIsSignedAndItsOrderChecks() throws Exception {
        Map<String, String> params = send(new ChargeRequest(RuntimeEnvironment.getApplication(), "player1001", 600,
                ChargeRequest.PAY_WX_MWEB, callback));
        assertAppSettings(params);
        assertEquals("WX_MWEB", params.get("channel_id"));
        assertEquals("sdk", params.get("pay_source"));
        // The signed string joins keys in alphabetical order with & and unescaped values; the app
        // settings, sk and sign are not part of it.
        assertSigned("amount=600&channel_id=WX_MWEB&method=chargeAppBean&pay_source=sdk&user_name=player1001", params);

        ApiResponse<OrderInfo> order = OrderInfo.parse(answer[0]);
        assertTrue(order.data.isSignValid());
        // Appending to payInfo must make the order signature fail.
        order.data.payInfo = order.data.payInfo + "&amount=1";
        assertTrue(!order.data.isSignValid());
    }

    @Test
    public void createOrderRequestCarriesTheGoodsAndIsSigned() throws Exception {
        Map<String, String> params = send(new CreateOrderRequest(RuntimeEnvironment.getApplication(), "player1001",
                goods(60), "cp-1", null, "http://game.example/notify", CreateOrderRequest.PAY_ALIPAY_MOBILE, callback));
        assertAppSettings(params);
        assertEquals("cp-1", params.get("cp_order_id"));
        assertEquals("钻石", params.get("goods_name"));
        // A null private info is left out of the parameters and out of the signed string.
        assertTrue(!params.containsKey("cp_private_info"));
        assertSigned("amount=60&channel_id=ALIPAY_MOBILE&cp_order_id=cp-1&goods_desc=60颗&goods_id=7&goods_name=钻石"
                + "&method=create_order&notify_url=http://game.example/notify&user_name=player1001", params);
        assertTrue(OrderInfo.parse(answer[0]).data.isSignValid());
    }

    @Test
    public void consumeRequestTakesFromTheBalanceAndIsRefusedBeyondIt() throws Exception {
        Map<String, String> params = send(new ConsumeRequest(RuntimeEnvironment.getApplication(), "player1001",
                goods(4000), "cp-2", "extra", null, callback));
        assertAppSettings(params);
        assertSigned("amount=4000&cp_order_id=cp-2&cp_private_info=extra&goods_desc=60颗&goods_id=7&goods_name=钻石"
                + "&method=consumeAppBean&user_name=player1001", params);
        assertTrue(ApiResult.parse(answer[0]).isSuccess());
        // After consuming 4000 the balance is 1000, so the next 1001 exceeds it and is refused
        // with code 1 and the server's message.
        assertTrue(answer[0].contains("\"balance\":1000"));

        send(new ConsumeRequest(RuntimeEnvironment.getApplication(), "player1001", goods(1001), "cp-3", null, null, callback));
        ApiResult refused = ApiResult.parse(answer[0]);
        assertEquals(1, refused.code);
        assertEquals("余额不足", refused.getMessage());
    }

    @Test
    public void queryGoodsRequestSendsThePriceInCents() throws Exception {
        PayParams pay = new PayParams();
        pay.price = 6.125;
        pay.waresId = 3;
        pay.waresName = "月卡";
        Map<String, String> params = send(new QueryGoodsRequest(RuntimeEnvironment.getApplication(), pay, "model", callback));
        assertAppSettings(params);
        // 6.125 times 100 is 612.5, which must round up to 613 cents.
        assertEquals("613", params.get("price"));
        // Only goods_name, method, price and wares_id are signed; the model argument is not part
        // of the signed string.
        assertSigned("goods_name=月卡&method=query_goods&price=613&wares_id=3", params);
        assertTrue(answer[0].contains("\"name\":\"月卡\""));
    }
}
