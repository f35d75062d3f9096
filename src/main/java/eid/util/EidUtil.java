/*
 * Runs a three-stage signing flow on background threads and reports every stage to a
 * caller-supplied Handler as Message codes, with results or error texts in Message.obj. sign first
 * gets a request packet from the sign engine and posts it, encrypted and HMAC-signed, to
 * ShareData.sign_url through fetchSignCmd. It then checks the reply's signature and result, runs
 * the returned sign command on the engine, and sends the resulting packet to
 * ShareData.verify_sign_url through verifySignPacket, whose reply is checked and decrypted in
 * turn. verifySign repeats only that last stage for a packet the caller already holds, and
 * eIDSupport only probes the engine. Each request is signed, and each reply checked, with
 * ShareData.app_key plus the sign factor carried in that message.
 */
package eid.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.eid.mobile.opensdk.openapi.TeIDSignEngine;
import cn.eid.mobile.opensdk.openapi.req.ReqParams;
import cn.eid.mobile.opensdk.openapi.resp.StringResult;
import cn.eid.mobile.opensdk.openapi.resp.TeIDResultCode;

import com.velvotec.ShareData;
import com.zhy.http.okhttp.OkHttpUtils;

import eid.common.JsonFormat;
import eid.common.MessageProtection;
import eid.common.ResultParams;

import okhttp3.MediaType;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and each public flow starts its own Thread, so two calls sharing one
 * handler can have their messages interleave on it.
 */
public class EidUtil {

    private final static String TAG = "EID";

    /**
     * Default passed by the two-argument sign and sent unchanged as security_class in the
     * fetchSignCmd request.
     */
    public static final String SECURITY_CLASS_EID_ONLY = "00";

    private static final String SECURITY_CLASS_EID_AND_FACE = "10";

    /**
     * Sent as verify_type in every verifySignPacket request.
     */
    private static final String verifyTypeIndex = "1";

    /**
     * Sent empty when eIDSupport starts; MSG_DETECT_END follows with the value eID_ESEAvailable
     * returned as its obj.
     */
    public static final int MSG_DETECT_BEGIN = 110;

    public static final int MSG_DETECT_END = 111;

    /**
     * The stage begin codes are 1, 2 and 3, and each stage's outcomes use that digit followed by 0
     * for failure and 1 for success. For example, signing is MSG_SIGN_BEGIN 2, MSG_SIGN_FAILED 20
     * and MSG_SIGN_OK 21.
     */
    public static final int MSG_SIGN_REQ_BEGIN = 1;

    public static final int MSG_SIGN_REQ_OK_NFC = 12;

    public static final int MSG_SIGN_REQ_FAILED = 10;

    public static final int MSG_SIGN_REQ_OK = 11;

    public static final int MSG_SIGN_BEGIN = 2;

    public static final int MSG_SIGN_OK = 21;

    public static final int MSG_SIGN_FAILED = 20;

    public static final int MSG_SIGN_VERIFY_BEGIN = 3;

    public static final int MSG_SIGN_VERIFY_OK = 31;

    public static final int MSG_SIGN_VERIFY_FAILED = 30;

    /**
     * Sent by sign when the verification reply passes its signature and result checks but carries
     * an empty user_info; obj is a fixed text.
     */
    public static final int MSG_SIGN_VERIFY_EMPTY = 32;

    /**
     * Sent with a fixed text as obj when a reply cannot be parsed, lacks a required key or cannot
     * be turned into the signed text; the flow stops right after it.
     */
    public static final int MSG_JSON_EXCEPTION = 12345;

    /**
     * Checks the engine on a new thread and returns at once. The handler gets MSG_DETECT_BEGIN,
     * then MSG_DETECT_END carrying the eID_ESEAvailable result.
     */
    public static void eIDSupport(final Context context, final Handler handler) {
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(MSG_DETECT_BEGIN);

                        TeIDSignEngine.eID_EnableLog(true);

                        TeIDSignEngine signEngine = TeIDSignEngine.eID_GetInstance(context);
                        Message msgToUI = handler.obtainMessage(MSG_DETECT_END,
                                signEngine.eID_ESEAvailable());
                        handler.sendMessage(msgToUI);
                    }
                }
        )
                .start();
    }

    /**
     * Uses SECURITY_CLASS_EID_ONLY, so the request carries security_class "00".
     */
    public static void sign(final Context context, final Handler handler) {
        sign(context, handler, SECURITY_CLASS_EID_ONLY);
    }

    /**
     * Runs the full flow on a new thread and returns at once; results reach the caller only
     * through handler messages. After the begin and ok codes of the stages that passed, exactly
     * one final code is sent per call: REQ_FAILED, SIGN_FAILED, VERIFY_FAILED, VERIFY_EMPTY,
     * JSON_EXCEPTION or VERIFY_OK. The thread then ends.
     */
    public static void sign(final Context context, final Handler handler,
                            final String securityClass) {

        new Thread(
                new Runnable() {
                    @Override
                    public void run() {

                        TeIDSignEngine.eID_EnableLog(true);

                        TeIDSignEngine signEngine = TeIDSignEngine.eID_GetInstance(context);
                        //
                        // Get the TeIDSDK request packet
                        //

                        handler.sendEmptyMessage(MSG_SIGN_REQ_BEGIN);

                        // The engine is asked with chat type 4 and service id EID_ESE; on success
                        // eID_GetInfo fills reqPacket.data.
                        ReqParams reqParams = new ReqParams();
                        reqParams.setChatType(4)
                                .setServiceId("EID_ESE");
                        StringResult reqPacket = new StringResult();
                        long ret = signEngine.eID_GetInfo(reqParams, reqPacket);
                        // Only a return equal to RC_00's index counts as success. Any other value
                        // sends MSG_SIGN_REQ_FAILED with the engine's last error text and ends
                        // this run.
                        if (TeIDResultCode.RC_00.getIndex() != ret) {
                            Message msgToUI = handler.obtainMessage(MSG_SIGN_REQ_FAILED,
                                    signEngine.eID_GetLastError());
                            handler.sendMessage(msgToUI);
                        } else {
                            String eIDReqPacket = reqPacket.data;
                            Log.i(TAG, "eIDReqPacket = " + eIDReqPacket);
                            //
                            // Request the sign command from the backend
                            //
                            ResultParams requestSignPacketResult =
                                    fetchSignCmd(eIDReqPacket, securityClass);
                            // Both a transport failure and a successful reply with a null or empty
                            // body end here. In the first case obj is the error text fetchSignCmd
                            // built; in the second it is that empty body.
                            if (!requestSignPacketResult.isOK || TextUtils.isEmpty(
                                    requestSignPacketResult.more)) {
                                Message msgToUI = handler.obtainMessage(MSG_SIGN_REQ_FAILED,
                                        requestSignPacketResult.more);
                                handler.sendMessage(msgToUI);
                                return;
                            }

                            // Declared outside the try so the parsed values stay usable after it.
                            // Each getString throws JSONException when its key is missing, while
                            // the two factors use optString and come back empty instead.
                            JSONObject obj;
                            String result;
                            String result_detail;
                            String result_time;
                            String biz_sequence_id;
                            String sign_cmd;
                            String sign_type;
                            String sign_factor;
                            String encrypt_factor;
                            String sign;

                            try {
                                // Parse the backend response
                                obj = new JSONObject(requestSignPacketResult.more);
                                result = obj.getString("result");
                                Log.d(TAG, "result = " + result);
                                result_detail = obj.getString("result_detail");
                                Log.d(TAG, "result_detail = " + result_detail);
                                result_time = obj.getString("result_time");
                                Log.d(TAG, "result_time = " + result_time);
                                biz_sequence_id = obj.getString("biz_sequence_id");
                                Log.d(TAG, "biz_sequence_id = " + biz_sequence_id);
                                sign_cmd = obj.getString("sign_cmd");
                                Log.d(TAG, "sign_cmd = " + sign_cmd);
                                sign_type = obj.getString("sign_type");
                                Log.d(TAG, "sign_type = " + sign_type);
                                // security_factor must be a nested object; if it is missing or of
                                // another type, a JSONException ends the flow.
                                JSONObject securityFactorObj = obj.getJSONObject("security_factor");
                                Log.d(TAG, "security_factorObj = " + securityFactorObj.toString());
                                sign_factor = securityFactorObj.optString("sign_factor");
                                Log.d(TAG, "sign_factor = \"" + sign_factor + "\"");
                                encrypt_factor = securityFactorObj.optString("encrypt_factor");
                                Log.d(TAG, "encrypt_factor = \"" + encrypt_factor + "\"");
                                sign = obj.getString("sign");
                                Log.d(TAG, "sign = " + sign);
                            } catch (JSONException e) {
                                Message msgToUI = handler.obtainMessage(MSG_JSON_EXCEPTION,
                                        "\u7b7e\u540d\u89e3\u6790\u51fa\u9519");
                                handler.sendMessage(msgToUI);
                                Log.e(TAG, e.toString());
                                return;
                            }

                            // The signature field is dropped before the text is rebuilt, matching
                            // fetchSignCmd, which signs its body before adding sign. The checked
                            // text must therefore exclude sign itself.
                            obj.remove("sign");
                            String strToSign;
                            try {
                                // An IllegalArgumentException from JsonFormat.buildKV ends the
                                // flow with the same fixed parse-error text as a JSON failure.
                                strToSign = JsonFormat.buildKV(obj.toString());
                            } catch (IllegalArgumentException e) {
                                handler.sendMessage(handler.obtainMessage(MSG_JSON_EXCEPTION,
                                        "\u7b7e\u540d\u89e3\u6790\u51fa\u9519"));
                                return;
                            }
                            // The check uses the sign factor from this reply, not the one
                            // fetchSignCmd generated for the request, together with
                            // ShareData.app_key.
                            boolean verifyRequestBackSignResult = MessageProtection.verifySignHMACSHA1(
                                    sign, strToSign, sign_factor, ShareData.app_key);
                            // The signature is checked before the result. A reply that fails
                            // verification therefore reports the fixed verification-failure text,
                            // never its own result_detail; only a verified reply with a
                            // non-success result forwards result_detail.
                            if (!verifyRequestBackSignResult) {
                                Message msgToUI = handler.obtainMessage(MSG_SIGN_REQ_FAILED,
                                        "\u54cd\u5e94\u62a5\u6587\u9a8c\u7b7e\u5931\u8d25\u3002");
                                handler.sendMessage(msgToUI);
                            } else if (!ResultParams.isSuccess(result)) {
                                Message msgToUI = handler.obtainMessage(MSG_SIGN_REQ_FAILED,
                                        result_detail);
                                handler.sendMessage(msgToUI);
                            } else {
                                Log.i(TAG, "signCmd = " + sign_cmd);

                                // sign_cmd reaches the handler before the engine runs it, so the
                                // UI has the command even if the engine then fails.
                                Message msgToUI = handler.obtainMessage(MSG_SIGN_REQ_OK, sign_cmd);
                                handler.sendMessage(msgToUI);

                                //
                                // Perform the signature with the sign command
                                //
                                handler.sendEmptyMessage(MSG_SIGN_BEGIN);
                                StringResult signPacket = new StringResult();
                                // ret is reused with the same RC_00 rule; on success
                                // signPacket.data holds the packet that the verification stage
                                // sends.
                                ret = signEngine.eID_PerformSign(sign_cmd, signPacket);
                                if (TeIDResultCode.RC_00.getIndex() != ret) {
                                    msgToUI = handler.obtainMessage(MSG_SIGN_FAILED,
                                            signEngine.eID_GetLastError());
                                    handler.sendMessage(msgToUI);
                                } else {
                                    String eidSignPacket = signPacket.data;
                                    Log.i(TAG, "eidSignPacket = " + eidSignPacket);

                                    // The handler receives the raw sign packet before verification
                                    // starts; this is the same value verifySign accepts as its
                                    // eidSignPacket.
                                    msgToUI = handler.obtainMessage(MSG_SIGN_OK, eidSignPacket);
                                    handler.sendMessage(msgToUI);

                                    handler.sendEmptyMessage(MSG_SIGN_VERIFY_BEGIN);

                                    //
                                    // Send the sign packet to the backend for verification
                                    //
                                    ResultParams verifySignPacketResult = verifySignPacket(eidSignPacket);
                                    // A transport failure forwards verifySignPacket's error text;
                                    // a successful but null or empty body sends a fixed text
                                    // instead.
                                    if (!verifySignPacketResult.isOK) {
                                        msgToUI = handler.obtainMessage(MSG_SIGN_VERIFY_FAILED,
                                                verifySignPacketResult.more);
                                        handler.sendMessage(msgToUI);
                                    } else if (TextUtils.isEmpty(verifySignPacketResult.more)) {
                                        msgToUI = handler.obtainMessage(MSG_SIGN_VERIFY_FAILED,
                                                "\u9a8c\u7b7e\u9636\u6bb5Demo\u540e\u53f0\u8fd4\u56de\u7a7a\u3002");
                                        handler.sendMessage(msgToUI);
                                    } else {
                                        // The parsing and the signature and result checks below
                                        // match verifySign's. They differ after those checks: an
                                        // empty user_info sends MSG_SIGN_VERIFY_EMPTY, and
                                        // otherwise only appeidcode from the decrypted user info
                                        // is reported.
                                        JSONObject verifyResultRoot;
                                        String verifyResult;
                                        String verifyResultDetail;
                                        String verifyResultTime;
                                        String verifyBizSequenceId;
                                        String verifyEidSign;
                                        String verifyUserInfo;
                                        String verifySignType;
                                        String verifySignFactor;
                                        String verifyEncryptFactor;
                                        String verifyRespSign;
                                        try {
                                            // Parse the verification response
                                            verifyResultRoot = new JSONObject(
                                                    verifySignPacketResult.more);
                                            verifyResult = verifyResultRoot.getString("result");
                                            Log.d(TAG, "result = " + verifyResult);
                                            verifyResultDetail = verifyResultRoot.getString("result_detail");
                                            Log.d(TAG, "result_detail = " + verifyResultDetail);
                                            verifyResultTime = verifyResultRoot.getString("result_time");
                                            Log.d(TAG, "result_time = " + verifyResultTime);
                                            verifyBizSequenceId = verifyResultRoot.getString("biz_sequence_id");
                                            Log.d(TAG, "biz_sequence_id = " + verifyBizSequenceId);
                                            // A missing eid_sign, user_info or sign_type also
                                            // raises JSONException and ends the flow here.
                                            verifyEidSign = verifyResultRoot.getString("eid_sign");
                                            Log.d(TAG, "eid_sign = " + verifyEidSign);
                                            verifyUserInfo = verifyResultRoot.getString("user_info");
                                            Log.d(TAG, "user_info = " + verifyUserInfo);
                                            verifySignType = verifyResultRoot.getString("sign_type");
                                            Log.d(TAG, "sign_type = " + verifySignType);
                                            JSONObject securityFactorObj = verifyResultRoot.getJSONObject(
                                                    "security_factor");
                                            Log.d(TAG,
                                                    "security_factorObj = " + securityFactorObj.toString());
                                            // This reply's encrypt_factor, not the request's,
                                            // later keys the decryption of user_info.
                                            verifySignFactor = securityFactorObj.optString("sign_factor");
                                            Log.d(TAG, "sign_factor = \"" + verifySignFactor + "\"");
                                            verifyEncryptFactor = securityFactorObj.optString(
                                                    "encrypt_factor");
                                            Log.d(TAG, "encrypt_factor = \"" + verifyEncryptFactor + "\"");
                                            verifyRespSign = verifyResultRoot.getString("sign");
                                            Log.d(TAG, "sign = " + verifyRespSign);
                                        } catch (JSONException e) {
                                            msgToUI = handler.obtainMessage(MSG_JSON_EXCEPTION,
                                                    "\u9a8c\u7b7e\u89e3\u6790\u51fa\u9519");
                                            handler.sendMessage(msgToUI);
                                            Log.e(TAG, e.toString());
                                            return;
                                        }

                                        // Same removal of sign and rebuild of the checked text as
                                        // for the first reply.
                                        verifyResultRoot.remove("sign");
                                        String verifyStrToSign;
                                        try {
                                            verifyStrToSign = JsonFormat.buildKV(verifyResultRoot.toString());
                                        } catch (IllegalArgumentException e) {
                                            handler.sendMessage(handler.obtainMessage(MSG_JSON_EXCEPTION,
                                                    "\u9a8c\u7b7e\u89e3\u6790\u51fa\u9519"));
                                            return;
                                        }
                                        boolean verifyVerifySignResult = MessageProtection.verifySignHMACSHA1(
                                                verifyRespSign, verifyStrToSign, verifySignFactor,
                                                ShareData.app_key);
                                        // Checks run in this order: signature, then result, then
                                        // presence of user_info; the first one that fails decides
                                        // the message.
                                        if (!verifyVerifySignResult) {
                                            msgToUI = handler.obtainMessage(MSG_SIGN_VERIFY_FAILED,
                                                    "\u54cd\u5e94\u62a5\u6587\u9a8c\u7b7e\u5931\u8d25\u3002");
                                            handler.sendMessage(msgToUI);
                                        } else if (!ResultParams.isSuccess(verifyResult)) {
                                            msgToUI = handler.obtainMessage(MSG_SIGN_VERIFY_FAILED,
                                                    verifyResultDetail);
                                            handler.sendMessage(msgToUI);
                                        } else if (TextUtils.isEmpty(verifyUserInfo)) {
                                            msgToUI = handler.obtainMessage(MSG_SIGN_VERIFY_EMPTY,
                                                    "\u672a\u83b7\u53d6\u5230appEidCode");
                                            handler.sendMessage(msgToUI);
                                        } else {
                                            // A failure to decrypt, to parse the plaintext as
                                            // JSON, or a missing appeidcode key is caught by the
                                            // broad catch. Each is reported as MSG_JSON_EXCEPTION.
                                            String appeidcode;
                                            try {
                                                // Decrypt and parse the user info
                                                JSONObject appEidsCodeInfo = new JSONObject(
                                                        deCryptUserInfo(verifyUserInfo,
                                                                verifyEncryptFactor)
                                                );
                                                appeidcode = appEidsCodeInfo.getString("appeidcode");
                                            } catch (Exception e) {
                                                msgToUI = handler.obtainMessage(MSG_JSON_EXCEPTION,
                                                        "appEidsCode\u89e3\u6790\u51fa\u9519");
                                                handler.sendMessage(msgToUI);
                                                Log.e(TAG, e.toString());
                                                return;
                                            }

                                            // obj is the bare appeidcode string, whereas
                                            // verifySign's success obj is the value returned by
                                            // ResultParams.build.
                                            msgToUI = handler.obtainMessage(MSG_SIGN_VERIFY_OK,
                                                    appeidcode);
                                            handler.sendMessage(msgToUI);
                                        }
                                    }
                                }
                            }

                        }
                    }
                }
        )
                .start();
    }

    /**
     * Runs only the verification stage on a new thread for a packet already produced, such as the
     * obj of an earlier MSG_SIGN_OK. Unlike sign, it never sends MSG_SIGN_VERIFY_EMPTY; an empty
     * user_info becomes an empty string in the success summary.
     */
    public static void verifySign(final Context context, final Handler handler,
                                  final String eidSignPacket) {

        new Thread(
                new Runnable() {
                    @Override
                    public void run() {

                        // Messages follow the same rules as sign's verification stage: a transport
                        // failure forwards the error text and an empty body sends a fixed text.
                        handler.sendEmptyMessage(MSG_SIGN_VERIFY_BEGIN);

                        //
                        // Send the sign packet to the backend for verification
                        //
                        ResultParams verifySignPacketResult = verifySignPacket(eidSignPacket);
                        if (!verifySignPacketResult.isOK) {
                            Message msgToUI = handler.obtainMessage(MSG_SIGN_VERIFY_FAILED,
                                    verifySignPacketResult.more);
                            handler.sendMessage(msgToUI);
                        } else if (TextUtils.isEmpty(verifySignPacketResult.more)) {
                            Message msgToUI = handler.obtainMessage(MSG_SIGN_VERIFY_FAILED,
                                    "\u9a8c\u7b7e\u9636\u6bb5Demo\u540e\u53f0\u8fd4\u56de\u7a7a\u3002");
                            handler.sendMessage(msgToUI);
                        } else {

                            // Empty-string defaults let these locals be read after the try. obj
                            // doubles as the parse-success flag and is set to null in the catch.
                            String result = "";
                            String result_detail = "";
                            String result_time = "";
                            String biz_sequence_id = "";
                            String eid_sign = "";
                            String user_info = "";
                            String sign = "";
                            String sign_factor = "";
                            String encrypt_factor = "";
                            JSONObject obj = null;
                            try {
                                // Parse the verification response
                                obj = new JSONObject(verifySignPacketResult.more);
                                result = obj.getString("result");
                                Log.d(TAG, "result = " + result);
                                result_detail = obj.getString("result_detail");
                                Log.d(TAG, "result_detail = " + result_detail);
                                result_time = obj.getString("result_time");
                                Log.d(TAG, "result_time = " + result_time);
                                biz_sequence_id = obj.getString("biz_sequence_id");
                                Log.d(TAG, "biz_sequence_id = " + biz_sequence_id);
                                eid_sign = obj.getString("eid_sign");
                                Log.d(TAG, "eid_sign = " + eid_sign);
                                user_info = obj.getString("user_info");
                                Log.d(TAG, "user_info = " + user_info);
                                String sign_type = obj.getString("sign_type");
                                Log.d(TAG, "sign_type = " + sign_type);
                                JSONObject securityFactorObj = obj.getJSONObject("security_factor");
                                Log.d(TAG, "security_factorObj = " + securityFactorObj.toString());
                                sign_factor = securityFactorObj.optString("sign_factor");
                                Log.d(TAG, "sign_factor = \"" + sign_factor + "\"");
                                encrypt_factor = securityFactorObj.optString("encrypt_factor");
                                Log.d(TAG, "encrypt_factor = \"" + encrypt_factor + "\"");
                                sign = obj.getString("sign");
                                Log.d(TAG, "sign = " + sign);
                            } catch (JSONException e) {
                                Log.e(TAG, e.toString());
                                obj = null;
                            }

                            // The response body was not valid JSON or missed a field
                            if (obj == null) {
                                Message msgToUI = handler.obtainMessage(MSG_JSON_EXCEPTION,
                                        "\u9a8c\u7b7e\u89e3\u6790\u51fa\u9519");
                                handler.sendMessage(msgToUI);
                                return;
                            }

                            // sign is removed before the checked text is built, as in sign.
                            obj.remove("sign");
                            String strToSign;
                            try {
                                strToSign = JsonFormat.buildKV(obj.toString());
                            } catch (IllegalArgumentException e) {
                                handler.sendMessage(handler.obtainMessage(MSG_JSON_EXCEPTION,
                                        "\u9a8c\u7b7e\u89e3\u6790\u51fa\u9519"));
                                return;
                            }
                            // Uses this reply's sign_factor with ShareData.app_key.
                            boolean verifyVerifySignResult = MessageProtection.verifySignHMACSHA1(
                                    sign, strToSign, sign_factor, ShareData.app_key);
                            if (!verifyVerifySignResult) {
                                Message msgToUI = handler.obtainMessage(MSG_SIGN_VERIFY_FAILED,
                                        "\u54cd\u5e94\u62a5\u6587\u9a8c\u7b7e\u5931\u8d25\u3002");
                                handler.sendMessage(msgToUI);
                            } else if (!ResultParams.isSuccess(result)) {
                                Message msgToUI = handler.obtainMessage(MSG_SIGN_VERIFY_FAILED,
                                        result_detail);
                                handler.sendMessage(msgToUI);
                            } else {
                                // The summary carries biz_sequence_id, result_time, eid_sign and
                                // user_info. user_info is decrypted with the reply's
                                // encrypt_factor, or set to an empty string when the field is
                                // empty, so no decryption is attempted.
                                JSONObject resultObj = new JSONObject();
                                // A JSONException here is only logged, and the summary sent holds
                                // whichever keys were put before it.
                                try {
                                    resultObj.put("biz_sequence_id", biz_sequence_id);
                                    resultObj.put("result_time", result_time);
                                    resultObj.put("eid_sign", eid_sign);
                                    resultObj.put("user_info",
                                            TextUtils.isEmpty(user_info) ? "" : deCryptUserInfo(user_info,
                                                    encrypt_factor));
                                } catch (JSONException e) {
                                    Log.e(TAG, e.toString());
                                }
                                // obj is the value ResultParams.build returns when called with
                                // true and the summary JSON text.
                                Message msgToUI = handler.obtainMessage(MSG_SIGN_VERIFY_OK,
                                        verifySignPacketResult.build(true, resultObj.toString()));
                                handler.sendMessage(msgToUI);
                            }
                        }
                    }
                }
        )
                .start();
    }


    /**
     * Requests the sign command from the application backend.
     *
     * @param eIDReqPacket
     * @param securityClass
     * @return
     */
    public static ResultParams fetchSignCmd(String eIDReqPacket,
                                            String securityClass) {

        // The endpoint is read from ShareData on every call, so a changed sign_url applies to the
        // next request.
        String url = ShareData.sign_url;
        Log.d(TAG, "fetchSignCmd - url = \"" + url + "\"");
        Log.d(TAG, "fetchSignCmd - eIDReqPacket = \"" + eIDReqPacket + "\"");
        Log.d(TAG, "fetchSignCmd - securityClass = \"" + securityClass + "\"");

        // Returned in every case: build(true, body) for a 2xx reply, and build(false, text) for a
        // non-2xx status or any exception. That includes exceptions from encryption, buildKV or
        // signing.
        ResultParams resultParams = new ResultParams();
        // Security factors
        String signFactor = MessageProtection.genHexString(8);
        // Both factors are generated anew on each call and sent in security_factor. The sign
        // factor goes to createSignHMACSHA1 for this request's signature, and the encrypt factor
        // to encryptSM4ECBPKCS5 for the packet.
        String encryptFactor = MessageProtection.genHexString(8);
        JSONObject securityFactorObj = new JSONObject();
        try {
            securityFactorObj.put("encrypt_factor", encryptFactor);
            securityFactorObj.put("sign_factor", signFactor);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject obj = new JSONObject();
        try {
            // Encrypt the request packet
            String eIDReqPacketEncrypted =
                    MessageProtection.encryptSM4ECBPKCS5(eIDReqPacket, encryptFactor,
                            ShareData.app_key);
            // The server receives the encrypted packet here and, under security_factor, the factor
            // used with ShareData.app_key to encrypt it.
            obj.put("eid_req_packet", eIDReqPacketEncrypted);
            obj.put("security_factor", securityFactorObj);
            // encrypt_type and sign_type are sent as fixed values, independent of the factors.
            obj.put("encrypt_type", "2");
            obj.put("sign_type", "1");
            // securityClass is sent as given; the two-argument sign passes
            // SECURITY_CLASS_EID_ONLY.
            obj.put("security_class", securityClass);

            // The signed text is built before sign is added, so the signature never covers itself;
            // the reply checks in sign and verifySign drop sign for the same reason.
            String strJson = JsonFormat.buildKV(obj.toString());
            String strSign = MessageProtection.createSignHMACSHA1(strJson, signFactor,
                    ShareData.app_key);
            obj.put("sign", strSign);

            String params = obj.toString();
            Log.d(TAG, "params: \"" + params + "\"");
            // execute blocks the calling thread. sign calls this from its worker thread, not from
            // the handler's thread.
            Response response =
                    OkHttpUtils.postString().url(url).content(params).mediaType(MediaType
                            .parse("application/json; charset=utf-8")).build().execute();
            int statusCode = response.code();
            Log.d(TAG, "HTTP Code : " + statusCode);
            // isSuccessful means a status from 200 to 299; the whole body is then read into a
            // string and marked OK.
            if (response.isSuccessful()) {
                resultParams.build(true, response.body().string());
            } else {
                // For example, a 404 reply yields the fixed text followed by statusCode = 404,
                // with the result marked not OK.
                String result = "\u670d\u52a1\u5668\u8fd4\u56de\u9519\u8bef\uff1astatusCode = " + statusCode;
                resultParams.build(false, result);
                Log.e(TAG, response.toString());
                response.close();
            }
        } catch (Exception e) {
            // The text includes the URL and the exception's toString; sign passes it on as the obj
            // of MSG_SIGN_REQ_FAILED.
            String result = "\u8bf7\u6c42\u5f02\u5e38\uff0curl = \"" + url + "\"[" + e.toString() + "]";
            Log.e(TAG, result);
            resultParams.build(false, result);
        }

        return resultParams;
    }

    /**
     * Sends the sign packet to the backend for verification.
     *
     * @param eIDSignPacket
     * @return
     */
    public static ResultParams verifySignPacket(String eIDSignPacket) {
        // Request, signing and response handling match fetchSignCmd, with three differences. It
        // posts to ShareData.verify_sign_url and sends verify_type instead of security_class. The
        // sign packet is placed under eid_sign_packet as given, not encrypted.
        ResultParams resultParams = new ResultParams();
        String verifySignUrl = ShareData.verify_sign_url;
        // Security factors
        String signFactor = MessageProtection.genHexString(8);
        // These factors are generated afresh and are unrelated to the ones used when the sign
        // command was fetched.
        String encryptFactor = MessageProtection.genHexString(8);
        JSONObject securityFactorObj = new JSONObject();
        try {
            securityFactorObj.put("encrypt_factor", encryptFactor);
            securityFactorObj.put("sign_factor", signFactor);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject obj = new JSONObject();
        try {
            obj.put("verify_type", verifyTypeIndex);
            obj.put("eid_sign_packet", eIDSignPacket);
            obj.put("security_factor", securityFactorObj);
            obj.put("encrypt_type", "2");
            obj.put("sign_type", "1");

            // As in fetchSignCmd, the signature covers every field except sign, which is added
            // only afterwards.
            String strJson = JsonFormat.buildKV(obj.toString());
            String strSign = MessageProtection.createSignHMACSHA1(strJson, signFactor,
                    ShareData.app_key);
            obj.put("sign", strSign);
            String params = obj.toString();
            Log.d(TAG, "params: \"" + params + "\"");
            Response response =
                    OkHttpUtils.postString().url(verifySignUrl).content(params).mediaType(MediaType
                            .parse("application/json; charset=utf-8")).build().execute();
            int statusCode = response.code();
            Log.d(TAG, "HTTP Code : " + statusCode);
            // A 2xx reply is marked OK with its full body; sign and verifySign then check that
            // body for emptiness themselves.
            if (response.isSuccessful()) {
                resultParams.build(true, response.body().string());
            } else {
                // A non-2xx status produces the same fixed text and status code as in
                // fetchSignCmd, marked not OK.
                String result = "\u670d\u52a1\u5668\u8fd4\u56de\u9519\u8bef\uff1astatusCode = " + statusCode;
                resultParams.build(false, result);
                Log.e(TAG, response.toString());
                response.close();
            }
        } catch (Exception e) {
            // Any exception produces a not-OK result whose text includes verify_sign_url and the
            // exception.
            String result = "\u8bf7\u6c42\u5f02\u5e38\uff0curl = \"" + verifySignUrl + "\"[" + e.toString() + "]";
            Log.e(TAG, result);
            resultParams.build(false, result);
        }

        return resultParams;
    }

    /**
     * Decrypts with decryptSM4ECBPKCS5 using the given factor and ShareData.app_key. Both callers
     * pass the encrypt_factor from the same reply that carried user_info.
     */
    public static String deCryptUserInfo(String verifyUserInfo, String encryptFactor) {
        // Decrypt the user info returned by the server
        Log.d(TAG, "userInfo: \"" + verifyUserInfo + "\"");
        String userInfoPlain = MessageProtection.decryptSM4ECBPKCS5(verifyUserInfo,
                encryptFactor, ShareData.app_key);
        // The plaintext's content is not logged, only its length or null.
        Log.d(TAG, "userInfoPlain: " + (userInfoPlain == null ? "null" : userInfoPlain.length() + " chars"));

        // May return null, and callers receive the value unchanged.
        return userInfoPlain;
    }
}
