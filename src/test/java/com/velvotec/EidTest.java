/*
 * Tests the plug-in's eID calls against a local DemoBackend, created in setUp and stopped in
 * tearDown. A local HttpServer supplies a bad reply and a closed port stands for a backend that
 * does not answer. Plug-in calls are checked through the JSON in the page's callback. EidUtil
 * calls are checked through the what and obj of each message their Handler receives on the main
 * looper, in order of arrival. useBackend writes ShareData before the EidUtil calls that reach the
 * backend.
 */
package com.velvotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorvatro.zhiji.Page;

import eid.backend.DemoBackend;
import eid.util.EidUtil;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EidTest {

    /**
     * The backend is created with this app key, and any other key must fail verification.
     */
    static final String APP_KEY = "00112233445566778899AABBCCDDEEFF";

    Page page;
    DemoBackend backend;
    EUExFaceSDK plugin;
    /**
     * Each Handler message is kept as its what and obj, in the order received.
     */
    final List<Object[]> messages = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        page = new Page();
        backend = new DemoBackend(0, APP_KEY);
        plugin = new EUExFaceSDK(page.activity, page.view);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void detectTellsThePageTheElementIsAvailable() throws Exception {
        plugin.face_eidDetect(new String[]{"3"});
        assertEquals("callbackToJs(3,false,0,{\"result\":true});", page.awaitCallback());
    }

    @Test
    public void verifySignGivesTheSameCodeForOneAppKey() throws Exception {
        JSONObject first = verifySign(APP_KEY, backend.url("/sign"));
        assertTrue(first.toString(), first.getBoolean("result"));
        // The code is 40 upper-case hex characters, and the progress dialog must already be closed
        // when the callback arrives.
        assertTrue(first.getString("appEidCode").matches("[0-9A-F]{40}"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        JSONObject second = verifySign(APP_KEY, backend.url("/sign"));
        // One app key must always give the same code.
        assertEquals(first.getString("appEidCode"), second.getString("appEidCode"));
    }

    @Test
    public void verifySignFailsWithAWrongAppKey() throws Exception {
        JSONObject answer = verifySign("FFEEDDCCBBAA99887766554433221100", backend.url("/sign"));
        assertFalse(answer.getBoolean("result"));
        assertEquals("响应报文验签失败。", answer.getString("msg"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void verifySignReportsAReplyItCannotFlatten() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The reply has an array in names and an empty object in security_factor. The plug-in must
        // report an IllegalArgumentException for it.
        server.createContext("/sign", exchange -> {
            byte[] body = ("{\"result\":\"00\",\"result_detail\":\"\",\"result_time\":\"\",\"biz_sequence_id\":\"\","
                    + "\"sign_cmd\":\"\",\"sign_type\":\"1\",\"security_factor\":{},\"names\":[\"x\"],\"sign\":\"\"}").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            JSONObject answer = verifySign(APP_KEY, "http://127.0.0.1:" + server.getAddress().getPort() + "/sign");
            assertFalse(answer.getBoolean("result"));
            assertTrue(answer.getString("msg"), answer.getString("msg").startsWith("java.lang.IllegalArgumentException"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void verifySignFailsWhenTheBackendDoesNotAnswer() throws Exception {
        int port;
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
        // so the request is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        JSONObject answer = verifySign(APP_KEY, "http://127.0.0.1:" + port + "/sign");
        assertFalse(answer.getBoolean("result"));
        assertTrue(answer.getString("msg"), answer.getString("msg").startsWith("请求异常"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void signThroughAHandlerEndsWithTheAppEidCode() throws Exception {
        useBackend();
        EidUtil.sign(page.activity, handler());
        awaitMessages(6);
        // sign must post exactly these six whats in this order, and the last one carries the code.
        assertEquals("[1, 11, 2, 21, 3, 31]", whats());
        assertTrue(((String) messages.get(5)[1]).matches("[0-9A-F]{40}"));
        // No log line may contain the code.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains((String) messages.get(5)[1]));
        }
    }

    @Test
    public void eIDSupportReportsBeginThenEnd() throws Exception {
        EidUtil.eIDSupport(page.activity, handler());
        awaitMessages(2);
        // eIDSupport posts a begin message and an end message, and the end message carries true.
        assertEquals("[110, 111]", whats());
        assertEquals(true, messages.get(1)[1]);
    }

    @Test
    public void verifySignRefusesAPacketTheBackendNeverIssued() throws Exception {
        useBackend();
        EidUtil.verifySign(page.activity, handler(),
                "{\"card_id\":\"EIDCARD0001\",\"sign_cmd\":\"0011\",\"signature\":\"AA==\"}");
        awaitMessages(2);
        assertEquals("[3, 30]", whats());
        assertEquals("签名指令未签发或已使用", messages.get(1)[1]);
    }

    private JSONObject verifySign(String appKey, String signUrl) throws Exception {
        // Both URLs point at the backend, and the callback id is 4, which the prefix below
        // expects.
        String params = new JSONObject().put("signUrl", signUrl).put("verifySignUrl", backend.url("/verify"))
                .put("appKey", appKey).toString();
        plugin.face_eidVerifySign(new String[]{params, "4"});
        String js = page.awaitCallback();
        String prefix = "callbackToJs(4,false,0,";
        assertTrue(js, js.startsWith(prefix) && js.endsWith(");"));
        // Drops the prefix and the trailing ");" to leave the JSON answer.
        return new JSONObject(js.substring(prefix.length(), js.length() - 2));
    }

    private void useBackend() {
        ShareData.sign_url = backend.url("/sign");
        ShareData.verify_sign_url = backend.url("/verify");
        ShareData.app_key = APP_KEY;
    }

    private Handler handler() {
        // The handler runs on the main looper, so messages arrive only when the test idles the
        // looper.
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(new Object[]{msg.what, msg.obj});
            }
        };
    }

    private void awaitMessages(int count) throws InterruptedException {
        // Polls up to 600 times at 50 ms, about 30 seconds, then settles 200 ms more so that any
        // surplus message shows up in whats().
        for (int i = 0; i < 600 && messages.size() < count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        page.settle(200);
    }

    private String whats() {
        List<Object> whats = new ArrayList<>();
        for (Object[] message : messages) {
            whats.add(message[0]);
        }
        return whats.toString();
    }
}
