/*
 * Replacement for the application backend that sign_url and verify_sign_url point at (a server
 * that can't be had here). It listens on loopback, shares the app key with the app and protects
 * its messages with the project's own JsonFormat and MessageProtection. POST /sign answers a new
 * sign command for the card named in the encrypted eid_req_packet; POST /verify accepts a sign
 * packet only over a command it issued to that card and has not seen yet, and answers the card's
 * appeidcode, encrypted. Every answer is signed; a refused request gets a result other than "00".
 */
package eid.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import eid.common.CryptoFuncUtil;
import eid.common.CryptoUtils;
import eid.common.JsonFormat;
import eid.common.MessageProtection;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DemoBackend implements HttpHandler {

    private final String appKey;
    private final HttpServer server;
    /** Issued sign commands that are not used yet, each with the card it was issued to. */
    private final Map<String, String> issued = new ConcurrentHashMap<>();

    /** Starts listening on the loopback port given; 0 picks a free one. */
    public DemoBackend(int port, String appKey) throws IOException {
        this.appKey = appKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        boolean verify = exchange.getRequestURI().getPath().startsWith("/verify");
        JSONObject answer;
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8));
            answer = verify ? verify(request) : sign(request);
        } catch (Exception e) {
            answer = answer(verify, "99", e.toString());
        }
        byte[] body = signed(answer).toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject sign(JSONObject request) throws JSONException {
        if (!requestSignOk(request)) {
            return answer(false, "01", "请求报文验签失败");
        }
        String packet = MessageProtection.decryptSM4ECBPKCS5(request.getString("eid_req_packet"),
                request.getJSONObject("security_factor").getString("encrypt_factor"), appKey);
        String signCmd = MessageProtection.genHexString(16);
        issued.put(signCmd, new JSONObject(packet).getString("card_id"));
        return answer(false, "00", "成功").put("sign_cmd", signCmd);
    }

    private JSONObject verify(JSONObject request) throws JSONException {
        if (!requestSignOk(request)) {
            return answer(true, "01", "请求报文验签失败");
        }
        JSONObject packet = new JSONObject(request.getString("eid_sign_packet"));
        String card = packet.getString("card_id");
        if (!card.equals(issued.remove(packet.getString("sign_cmd")))) {
            return answer(true, "02", "签名指令未签发或已使用");
        }
        byte[] code = CryptoUtils.createHMACSHA1(CryptoFuncUtil.getStringBytes(card),
                CryptoFuncUtil.hexStringToBytes(appKey));
        String userInfo = new JSONObject().put("appeidcode", String.format("%040X", new BigInteger(1, code))).toString();
        JSONObject answer = answer(true, "00", "成功").put("eid_sign", packet.getString("signature"));
        String encryptFactor = answer.getJSONObject("security_factor").getString("encrypt_factor");
        return answer.put("user_info", MessageProtection.encryptSM4ECBPKCS5(userInfo, encryptFactor, appKey));
    }

    private boolean requestSignOk(JSONObject request) throws JSONException {
        String sign = (String) request.remove("sign");
        String signFactor = request.getJSONObject("security_factor").getString("sign_factor");
        return sign != null && MessageProtection.verifySignHMACSHA1(sign, JsonFormat.buildKV(request.toString()),
                signFactor, appKey);
    }

    /** An answer with every field the app reads, all strings, and fresh security factors. */
    private JSONObject answer(boolean verify, String result, String detail) {
        try {
            JSONObject answer = new JSONObject()
                    .put("result", result)
                    .put("result_detail", detail)
                    .put("result_time", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()))
                    .put("biz_sequence_id", MessageProtection.genHexString(8))
                    .put("sign_cmd", "")
                    .put("sign_type", "1")
                    .put("security_factor", new JSONObject()
                            .put("sign_factor", MessageProtection.genHexString(8))
                            .put("encrypt_factor", MessageProtection.genHexString(8)));
            return verify ? answer.put("eid_sign", "").put("user_info", "") : answer;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject signed(JSONObject answer) {
        try {
            String signFactor = answer.getJSONObject("security_factor").getString("sign_factor");
            return answer.put("sign", MessageProtection.createSignHMACSHA1(JsonFormat.buildKV(answer.toString()),
                    signFactor, appKey));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
