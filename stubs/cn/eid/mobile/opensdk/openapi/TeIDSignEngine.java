/*
 * Stand-in for the eID SDK (not served; it drives the phone's secure element, a device): a phone
 * whose element holds one eID card. GetInfo puts a request packet naming the card and the service
 * into the result; PerformSign puts a packet holding the card, the command and the card's HMAC
 * signature over the command.
 */
package cn.eid.mobile.opensdk.openapi;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import cn.eid.mobile.opensdk.openapi.req.ReqParams;
import cn.eid.mobile.opensdk.openapi.resp.StringResult;
import cn.eid.mobile.opensdk.openapi.resp.TeIDResultCode;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class TeIDSignEngine {

    private static final String CARD_ID = "EIDCARD0001";
    private static final byte[] CARD_KEY = new byte[32];
    private static TeIDSignEngine instance;

    private String lastError = "";

    static {
        new SecureRandom().nextBytes(CARD_KEY);
    }

    public static void eID_EnableLog(boolean enable) {
    }

    public static synchronized TeIDSignEngine eID_GetInstance(Context context) {
        if (instance == null) {
            instance = new TeIDSignEngine();
        }
        return instance;
    }

    public boolean eID_ESEAvailable() {
        return true;
    }

    public long eID_GetInfo(ReqParams params, StringResult result) {
        if (TextUtils.isEmpty(params.serviceId)) {
            return fail("service id is empty");
        }
        try {
            result.data = new JSONObject().put("card_id", CARD_ID).put("service_id", params.serviceId)
                    .put("chat_type", String.valueOf(params.chatType)).toString();
        } catch (Exception e) {
            return fail(e.toString());
        }
        return TeIDResultCode.RC_00.getIndex();
    }

    public long eID_PerformSign(String signCmd, StringResult result) {
        if (TextUtils.isEmpty(signCmd)) {
            return fail("sign command is empty");
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(CARD_KEY, "HmacSHA256"));
            String signature = Base64.encodeToString(
                    mac.doFinal((CARD_ID + signCmd).getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
            result.data = new JSONObject().put("card_id", CARD_ID).put("sign_cmd", signCmd)
                    .put("signature", signature).toString();
        } catch (Exception e) {
            return fail(e.toString());
        }
        return TeIDResultCode.RC_00.getIndex();
    }

    public String eID_GetLastError() {
        return lastError;
    }

    private long fail(String error) {
        lastError = error;
        return TeIDResultCode.RC_01.getIndex();
    }
}
