/*
 * Exposes a JavaScript plugin with three entry points: a face liveness check and two eID
 * operations, each reporting back through a callback id stored when the call arrives. The liveness
 * path copies caller parameters into ShareData, fetches a licence code over HTTP, then launches a
 * liveness activity whose result callback may write captured images to a per-instance folder and
 * reports pass or fail. The eID paths run on worker threads: one only reports whether the secure
 * element is usable. The other requests a sign command, checks two HMAC-SHA1-signed responses,
 * performs the signature and returns a decrypted appeidcode.
 */
package com.velvotec;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.cloudwalk.libproject.Bulider;
import cn.cloudwalk.libproject.LiveActivity;
import cn.cloudwalk.libproject.LiveStartActivity;
import cn.cloudwalk.libproject.callback.ResultCallBack;
import cn.cloudwalk.libproject.util.FileUtil;
import cn.eid.mobile.opensdk.openapi.TeIDSignEngine;
import cn.eid.mobile.opensdk.openapi.req.ReqParams;
import cn.eid.mobile.opensdk.openapi.resp.StringResult;
import cn.eid.mobile.opensdk.openapi.resp.TeIDResultCode;

import com.velvotec.activity.NoLicenceActivity;
import com.velvotec.dto.FaceCode;
import com.velvotec.dto.ParamsDTO;
import com.velvotec.dto.SignUrlDTO;
import com.velvotec.httpcallback.FaceCodeCallback;
import com.velvotec.utils.ProgressUtil;
import com.velvotec.utils.SDKUtils;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;

import eid.common.JsonFormat;
import eid.common.MessageProtection;
import eid.common.ResultParams;
import eid.util.EidUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;
import org.zywx.wbpalmstar.engine.EBrowserView;
import org.zywx.wbpalmstar.engine.universalex.EUExBase;
import org.zywx.wbpalmstar.engine.universalex.EUExUtil;

public class EUExFaceSDK extends EUExBase {

    private static final String TAG = "uexFaceSDK";
    /**
     * Loading dialog of face_eidVerifySign; shown when the call starts and dismissed by
     * sendSignResultTOJS, which every exit of the worker thread calls exactly once.
     */
    private ProgressDialog dialog;
    /**
     * Callback ids for the three entry points, -1 until the caller passes one; results are sent to
     * whatever id is stored when they arrive, so a second call replaces the target of a still
     * pending first one.
     */
    int mFuncActivityCallback = -1;
    int mFuncEidDetectCallback = -1;
    int mFuncEidSignCallback = -1;
    /**
     * Counts passing liveness results on the result-page path and prefixes the saved file names,
     * so the first pass writes 1bestface.jpg and the second 2bestface.jpg in the same folder.
     */
    int count;

    public EUExFaceSDK(Context context, EBrowserView eBrowserView) {
        super(context, eBrowserView);
        // Both run once per plugin instance; the HTTP client is installed into the shared
        // OkHttpUtils setup used by getLicence.
        initHttp();
        initSDK();
    }

    private void initHttp() {
        // Connect and read each time out after 60 seconds (60000 ms).
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(60000L, TimeUnit.MILLISECONDS)
                .readTimeout(60000L, TimeUnit.MILLISECONDS)
                .build();

        OkHttpUtils.initClient(okHttpClient);
    }

    /**
     * Expects parm[0] as a JSON object matching ParamsDTO and an optional parm[1] holding the
     * numeric callback id; a non-numeric id throws NumberFormatException before anything is
     * stored.
     */
    public void face_startLive(String[] parm) {
        if (parm.length > 1) {
            mFuncActivityCallback = Integer.parseInt(parm[1]);
        }
        String jsonData = parm[0];
        Gson gson = new Gson();
        ParamsDTO params = gson.fromJson(jsonData, ParamsDTO.class);

        ShareData.URL = params.getURL();//应用服务器地址
        ShareData.yhid = params.getYhid();
        ShareData.sfzh = params.getSfzh();
        ShareData.flag = params.getFlag();
        ShareData.yzfs = params.getYzfs();
        ShareData.oriData = params.getOriData();
        ShareData.enData = params.getEnData();
        ShareData.show_navigation = params.isShowNavigation();//显示引导动画
        ShareData.method_type = params.getMethodType();//0 打开存在结果页，1 打开不存在结果页
        ShareData.titleStr = params.getTitle();//标题

        // Cleared on every call, so startLive always goes through getLicence first and only
        // launches the camera once a licence code has been fetched.
        ShareData.licence_state = false;//检查证书

        startLive();

    }

    @Override
    protected boolean clean() {
        // Returning true reports cleanup as done; no field or ShareData value is reset here.
        return true;
    }

    private void initSDK() {
        // The folder name is the construction time to the minute (ten digits, yyMMddHHmm), so
        // instances created within the same minute share one folder.
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmm");
        Bulider.publicFilePath = new StringBuilder(mContext.getFilesDir().getAbsolutePath()).append(File.separator)
                .append("cloudwalk").append(File.separator)
                .append(sdf.format(new Date())).toString();
        // Created up front because the result callback writes images straight into this folder.
        FileUtil.mkDir(Bulider.publicFilePath);
    }

    private void startLive() {
        // Set only after getLicence succeeded; otherwise the licence is fetched and this method is
        // re-entered from that response.
        if (ShareData.licence_state) {
            SDKUtils.saveLiveNum(mContext, 0);
            // 活体动作编号
            ArrayList<Integer> liveList = new ArrayList<>();
            liveList.add(1005);
            liveList.add(1000);
            liveList.add(1001);
            liveList.add(1004);
            Bulider bulider = new Bulider();
            // Bulider.licence holds the code stored by getLicence's successful response.
            bulider.setLicence(Bulider.licence);

            // method_type 1 launches LiveActivity with no result page and reports only pass or
            // fail; any other value launches LiveStartActivity with a result page and saves the
            // captured images.
            if (ShareData.method_type == 1) {
                // 无结果页
                bulider.isServerLive(false)
                        .isResultPage(false)
                        .setLives(liveList, 1, true, true, Bulider.liveLevel)
                        .setResultCallBack(new ResultCallBack() {
                            @Override
                            public void result(boolean isLivePass, boolean isVerfyPass, String faceSessionId, double face_score, int resultType, byte[] bestFaceImgData, HashMap<Integer, byte[]> liveImgDatas, String audiotxt, String recordpath) {

                                // Success here needs both the liveness and the verification flag;
                                // the record path is passed as msg, the only string sendResultTOJS
                                // puts in the JSON.
                                if (isLivePass && isVerfyPass) {
                                    sendResultTOJS(true, null, null, null, recordpath);

                                } else {
                                    sendResultTOJS(false, null, null, null, recordpath);
                                }
                            }
                        })
                        .startActivity((Activity) mContext, LiveActivity.class);

            } else {
                //结果页回调
                bulider.isServerLive(false)
                        .isResultPage(true)
                        .setPublicFilePath(Bulider.publicFilePath)
                        .setLives(liveList, 1, true, true, Bulider.liveLevel)
                        .setResultCallBack(new ResultCallBack() {
                            @Override
                            public void result(boolean isLivePass, boolean isVerfyPass, String faceSessionId, double face_score, int resultType, byte[] bestFaceImgData, HashMap<Integer, byte[]> liveImgDatas, String audiotxt, String recordpath) {

                                // Only isLivePass decides this path; isVerfyPass is not consulted.
                                if (isLivePass) {
                                    count++;
                                    ArrayList<String> imgToScanList = new ArrayList<>();

                                    // Success is reported only after the best-face file exists on
                                    // disk. If the bytes are empty or the write does not produce
                                    // the file, a failure is sent instead.
                                    if (bestFaceImgData != null && bestFaceImgData.length > 0) {
                                        String bestFaceImgName = count + "bestface.jpg";
                                        FileUtil.writeByteArrayToFile(bestFaceImgData, Bulider.publicFilePath + File.separator + bestFaceImgName);
                                        if (new File(Bulider.publicFilePath + File.separator + bestFaceImgName).exists()) {
                                            imgToScanList.add(Bulider.publicFilePath + File.separator + bestFaceImgName);
                                            sendResultTOJS(true, Bulider.publicFilePath + File.separator + bestFaceImgName, audiotxt, recordpath, null);
                                        }
                                    }
                                    // Runs right after the best-face step, so the list can hold at
                                    // most the best-face path here; empty means no success was
                                    // sent, and one failure goes out instead. The action images
                                    // below are still saved either way.
                                    if (imgToScanList.isEmpty()) {
                                        sendResultTOJS(false, null, null, null, null);
                                    }
                                    if (liveImgDatas != null && liveImgDatas.size() > 0) {
                                        Iterator<Map.Entry<Integer, byte[]>> iter = liveImgDatas.entrySet()
                                                .iterator();
                                        while (iter.hasNext()) {
                                            Map.Entry<Integer, byte[]> entry = iter.next();
                                            int key = entry.getKey();
                                            byte[] val = entry.getValue();
                                            String saveName = null;
                                            // 按动作类型命名图片
                                            switch (key) {
                                                case 601: {
                                                    saveName = "/" + count + "mouth.jpg";
                                                }
                                                break;
                                                case 602: {
                                                    saveName = "/" + count + "eye.jpg";
                                                }
                                                break;
                                                case 603: {
                                                    saveName = "/" + count + "headup.jpg";
                                                }
                                                break;
                                                case 604: {
                                                    saveName = "/" + count + "headdown.jpg";
                                                }
                                                break;
                                                case 605: {
                                                    saveName = "/" + count + "headleft.jpg";
                                                }
                                                break;
                                                case 606: {
                                                    saveName = "/" + count + "headright.jpg";
                                                }
                                                break;

                                            }
                                            // For key 602 on the second pass this writes
                                            // publicFilePath + "/2eye.jpg"; saveName carries its
                                            // own leading slash, unlike the best-face name, which
                                            // is joined with File.separator.
                                            FileUtil.writeByteArrayToFile(val, Bulider.publicFilePath + saveName);
                                            // Only files confirmed on disk are queued for the
                                            // media scan.
                                            if (new File(Bulider.publicFilePath + saveName).exists()) {
                                                imgToScanList.add(Bulider.publicFilePath + saveName);
                                            }
                                        }

                                    }
                                    if (!imgToScanList.isEmpty()) {
                                        String[] imgToScanFiles = new String[imgToScanList.size()];
                                        for (int i = 0; i < imgToScanList.size(); i++) {
                                            imgToScanFiles[i] = new File(imgToScanList.get(i)).getAbsolutePath();
                                        }
                                        // Asks the media scanner to index every saved file; no
                                        // MIME types and no completion listener are passed.
                                        MediaScannerConnection.scanFile(mContext, imgToScanFiles, null, null);
                                    }


                                } else {
                                    // A failed liveness check sends failure with no message and
                                    // writes no files.
                                    sendResultTOJS(false, null, null, null, null);

                                }
                            }
                        })
                        .startActivity((Activity) mContext, LiveStartActivity.class);

            }

        } else {
            getLicence(mContext);
        }
    }

    /**
     * Shows a loading dialog, then POSTs with no added parameters to the licence endpoint;
     * FaceCodeCallback turns the response into a FaceCode.
     */
    public void getLicence(final Context context) {
        // A local, not the field, so it cannot be mixed up with the eID sign dialog; finalDialog
        // exists because the anonymous callback needs an effectively final reference.
        ProgressDialog dialog = null;
        dialog = ProgressUtil.showLoadingDialog(context, dialog, EUExUtil.getResStringID("net_loading"));
        final ProgressDialog finalDialog = dialog;
        OkHttpUtils

                .post()
                .url("https://api.facelicence.example/splc/faceLiveAuthCode/queryCode")
                .build()
                .execute(new FaceCodeCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        ProgressUtil.dismiss(finalDialog);
                        Toast.makeText(context, "网络错误", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResponse(FaceCode response, int id) {
                        ProgressUtil.dismiss(finalDialog);
                        // Only the exact string "true" counts as licensed; any other value,
                        // including null, opens NoLicenceActivity instead of the liveness check.
                        if ("true".equals(response.getResult())) {
                            ShareData.licence_state = true;
                            // Stored before calling startLive so the builder picks it up;
                            // licence_state stays true until the next face_startLive call clears
                            // it.
                            Bulider.licence = response.getCode();
                            startLive();
                        } else {
                            startActivity(new Intent(context, NoLicenceActivity.class));
                        }
                    }
                });


    }

    /**
     * Builds {result, msg}; with org.json, putting a null value removes the key, so a null msg
     * leaves only the result flag.
     */
    private void sendResultTOJS(boolean result, String imgpath, String audiotxt, String recordpath, String msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("result", result);
            jsonObject.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent to the id stored by face_startLive, or -1 if none was given.
        callbackToJs(mFuncActivityCallback,
                false,
                0, jsonObject);

    }

    /**
     * params[0], when present, is the numeric callback id; the availability check runs on a new
     * thread and its result is sent from that thread.
     */
    public void face_eidDetect(String[] params) {
        if (params.length > 0) {
            mFuncEidDetectCallback = Integer.parseInt(params[0]);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                //设置控制台是否输出eID的SDK运行时日志
                TeIDSignEngine.eID_EnableLog(true);

                // 获得一个eID签名SDK实例
                TeIDSignEngine signEngine = TeIDSignEngine.eID_GetInstance(mContext);
                //判断eID SDK是否能正常运行,只有true才可进行签名
                final boolean isESEAvailable = signEngine.eID_ESEAvailable();
                sendDetectResultTOJS(isESEAvailable);


            }
        }).start();


    }

    /**
     * Expects params[0] as JSON matching SignUrlDTO and an optional params[1] callback id.
     * app_key, stored in ShareData here, is the HMAC key that both signature checks below rely on.
     */
    public void face_eidVerifySign(String[] params) {

        if (params.length > 1) {
            mFuncEidSignCallback = Integer.parseInt(params[1]);
        }
        String jsonData = params[0];
        Gson gson = new Gson();
        SignUrlDTO signUrlDTO = gson.fromJson(jsonData, SignUrlDTO.class);

        ShareData.sign_url = signUrlDTO.getSignUrl();
        ShareData.verify_sign_url = signUrlDTO.getVerifySignUrl();
        ShareData.app_key = signUrlDTO.getAppKey();
        // Kept in the field so sendSignResultTOJS can dismiss it from whichever exit the worker
        // thread takes.
        dialog = ProgressUtil.showLoadingDialog(mContext, dialog, "EID认证中...");//创建ProgressDialog
        new Thread(new Runnable() {
            @Override
            public void run() {
                String securityClass = "00";
                //设置控制台是否输出eID的SDK运行时日志
                TeIDSignEngine.eID_EnableLog(true);
                //1.生成请求报文
                // 获得一个eID签名SDK实例
                TeIDSignEngine signEngine = TeIDSignEngine.eID_GetInstance(mContext);
                ReqParams reqParams = new ReqParams();
                reqParams.setChatType(4).setServiceId("EID_ESE");

                StringResult reqPacket = new StringResult();
                // Any code other than RC_00 aborts with the engine's last error text as msg.
                long ret = signEngine.eID_GetInfo(reqParams, reqPacket);
                if (TeIDResultCode.RC_00.getIndex() != ret) {

                    sendSignResultTOJS(false, null, signEngine.eID_GetLastError());
                    return;
                }

                String eIDReqPacket = reqPacket.data;
                Log.i(TAG, "eIDReqPacket = " + eIDReqPacket);
                //2.获得签名报文
                ResultParams params = EidUtil.fetchSignCmd(eIDReqPacket, securityClass);
                // Fails when the helper reports not OK or returns an empty body; the body must be
                // a JSON object with the fields read below.
                if (!params.isOK || TextUtils.isEmpty(params.more)) {
                    sendSignResultTOJS(false, null, params.more);
                    return;
                }

                JSONObject signCmdRoot = null;
                String resultSignCmd = "";
                String sign_cmd = "";
                try {
                    // getString throws JSONException for any missing field, which the catch turns
                    // into a failure carrying the exception text; optString for the two factors
                    // returns an empty string instead.
                    signCmdRoot = new JSONObject(params.more);
                    String result = signCmdRoot.getString("result");
                    Log.d(TAG, "result = " + result);
                    String result_detail = signCmdRoot.getString("result_detail");
                    Log.d(TAG, "result_detail = " + result_detail);
                    String result_time = signCmdRoot.getString("result_time");
                    Log.d(TAG, "result_time = " + result_time);
                    String biz_sequence_id = signCmdRoot.getString("biz_sequence_id");
                    Log.d(TAG, "biz_sequence_id = " + biz_sequence_id);
                    sign_cmd = signCmdRoot.getString("sign_cmd");
                    Log.d(TAG, "sign_cmd = " + sign_cmd);
                    String sign_type = signCmdRoot.getString("sign_type");
                    Log.d(TAG, "sign_type = " + sign_type);

                    JSONObject security_factorObj = signCmdRoot.getJSONObject("security_factor");
                    String sign_factor = security_factorObj.optString("sign_factor");
                    String encrypt_factor = security_factorObj.optString("encrypt_factor");
                    String sign = signCmdRoot.getString("sign");
                    Log.d(TAG, "sign = " + sign);

                    // 3.验签,组织待签名串signStr
                    signCmdRoot.remove("sign");
                    // The sign field is removed first because the signature covers the other
                    // fields only; buildKV turns the rest into the string that is checked with
                    // sign_factor and app_key.
                    String source = signCmdRoot.toString();
                    String strToSign = JsonFormat.buildKV(source);
                    // 验签算法MessageProtection.verifySignHMACSHA1()
                    if (!MessageProtection.verifySignHMACSHA1(sign, strToSign, sign_factor, ShareData.app_key)) {
                        sendSignResultTOJS(false, null, "响应报文验签失败。");
                        return;
                    }

                    // Checked after the signature, so result_detail is only reported from a
                    // response that passed verification.
                    if (!ResultParams.isSuccess(result)) {
                        sendSignResultTOJS(false, null, result_detail);
                        return;
                    }
                    // Set only after both checks pass; step 4 signs exactly this command.
                    resultSignCmd = sign_cmd;

                } catch (JSONException | IllegalArgumentException e) {
                    sendSignResultTOJS(false, null, e.toString());
                    Log.e(TAG, e.toString());
                    return;
                }

                //4.进行数字签名
                Log.i(TAG, "signCmd = " + resultSignCmd);
                StringResult signPacket = new StringResult();
                // Reuses ret; again any code other than RC_00 ends with the engine's last error.
                ret = signEngine.eID_PerformSign(resultSignCmd, signPacket);
                if (TeIDResultCode.RC_00.getIndex() != ret) {

                    sendSignResultTOJS(false, null, signEngine.eID_GetLastError());
                    return;
                }
                String eidSignPacket = signPacket.data;
                Log.i(TAG, "eidSignPacket = " + eidSignPacket);

                //5.获得用户信息
                ResultParams params2 = EidUtil.verifySignPacket(eidSignPacket);
                if (!params2.isOK) {
                    sendSignResultTOJS(false, null, params2.more);
                    return;
                }

                // An OK status with an empty body still counts as failure, reported with a fixed
                // message.
                if (TextUtils.isEmpty(params2.more)) {
                    sendSignResultTOJS(false, null, "验签阶段Demo后台返回空。");
                    return;
                }

                JSONObject verifyResultRoot = null;
                String user_info = "";
                // Declared outside the try because step 7 decrypts user_info with the factor taken
                // from this verified response.
                String encrypt_factor = "";

                try {
                    verifyResultRoot = new JSONObject(params2.more);
                    String result = verifyResultRoot.getString("result");
                    Log.d(TAG, "result = " + result);
                    String result_detail = verifyResultRoot.getString("result_detail");
                    Log.d(TAG, "result_detail = " + result_detail);
                    String result_time = verifyResultRoot.getString("result_time");
                    Log.d(TAG, "result_time = " + result_time);
                    String biz_sequence_id = verifyResultRoot.getString("biz_sequence_id");
                    Log.d(TAG, "biz_sequence_id = " + biz_sequence_id);
                    String eid_sign = verifyResultRoot.getString("eid_sign");
                    Log.d(TAG, "eid_sign = " + eid_sign);
                    user_info = verifyResultRoot.getString("user_info");
                    Log.d(TAG, "user_info = " + user_info);
                    String sign_type = verifyResultRoot.getString("sign_type");
                    Log.d(TAG, "sign_type = " + sign_type);

                    JSONObject security_factorObj = verifyResultRoot.getJSONObject("security_factor");
                    String sign_factor = security_factorObj.optString("sign_factor");
                    encrypt_factor = security_factorObj.optString("encrypt_factor");
                    String sign = verifyResultRoot.getString("sign");
                    Log.d(TAG, "sign = " + sign);

                    // 6.验签,组织待签名串signStr
                    verifyResultRoot.remove("sign");
                    String source = verifyResultRoot.toString();
                    String strToSign = JsonFormat.buildKV(source);
                    // 验签算法MessageProtection.verifySignHMACSHA1()
                    if (!MessageProtection.verifySignHMACSHA1(sign, strToSign, sign_factor, ShareData.app_key)) {
                        sendSignResultTOJS(false, null, "响应报文验签失败。");
                        return;
                    }

                    if (!ResultParams.isSuccess(result)) {
                        sendSignResultTOJS(false, null, result_detail);
                        return;
                    }

                } catch (JSONException | IllegalArgumentException e) {
                    // Unlike step 3, parse errors here report a fixed message instead of the
                    // exception text.
                    sendSignResultTOJS(false, null, "验签解析出错");
                    Log.e(TAG, e.toString());
                    return;
                }

                //7.获得appeidcode的解密因子
                if (TextUtils.isEmpty(user_info)) {
                    sendSignResultTOJS(false, null, "未获取到appEidCode");
                    return;
                }

                String appeidcode = null;
                try {
                    // Any failure while decrypting or parsing, including a missing appeidcode
                    // field, is reported with one fixed message.
                    JSONObject userInfoJson = new JSONObject(EidUtil.deCryptUserInfo(user_info, encrypt_factor));
                    appeidcode = userInfoJson.getString("appeidcode");
                } catch (Exception e) {
                    sendSignResultTOJS(false, null, "appEidsCode解析出错");
                    Log.e(TAG, e.toString());
                    return;
                }

                // The only success exit: appEidCode carries the decrypted code and msg is null, so
                // the msg key is left out.
                sendSignResultTOJS(true, appeidcode, null);


            }
        }).start();

    }

    /**
     * 向PT发送检测信息
     */
    private void sendDetectResultTOJS(boolean isSupport) {
        // Sends {result: isSupport} to the id stored by face_eidDetect.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("result", isSupport);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callbackToJs(mFuncEidDetectCallback,
                false,
                0, jsonObject);
    }

    /**
     * 向PT发送Sign信息
     */
    private void sendSignResultTOJS(boolean result, String appEidCode, String msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("result", result);
            jsonObject.put("appEidCode", appEidCode);
            jsonObject.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Every exit of the sign thread ends in this method, which makes it the single place the
        // loading dialog is closed.
        ProgressUtil.dismiss(dialog);

        callbackToJs(mFuncEidSignCallback,
                false,
                0, jsonObject);

    }


}
