/*
 * Bridges a JavaScript call to an ID card camera screen. idcard_startForResult reads a type and a
 * callback id, checks the listed permissions on Android 6.0 and later, and starts CameraActivity
 * with the developer code and fixed options. onActivityResult takes the success flag, result and
 * message the activity returns. It sends them to the stored callback as a JSON object, marked as
 * an error when the activity did not report success.
 */
package com.prirato;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.kernal.passport.sdk.utils.CheckPermission;
import com.kernal.passport.sdk.utils.Devcode;
import com.kernal.passportreader.sdk.CameraActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.zywx.wbpalmstar.engine.EBrowserView;
import org.zywx.wbpalmstar.engine.universalex.EUExBase;

public class EUExPriraTo extends EUExBase {

    public EUExPriraTo(Context context, EBrowserView eBrowserView) {
        super(context, eBrowserView);
    }

    /**
     * Permissions checked and requested together on API 23 and above.
     */
    static final String[] PERMISSION = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.VIBRATE,
            Manifest.permission.INTERNET};
    /**
     * Ties the launched activity to its result; onActivityResult ignores any other request code.
     */
    private static final int REQUEST_CODE = 2018;
    int mFuncActivityCallback = -1;
    public void idcard_startForResult(String[] parm) {

        int type = 2;

        // The callback id comes from the second parameter and the type from the first. With a
        // single parameter, the callback id keeps its earlier value.
        if (parm.length > 1) {
            mFuncActivityCallback = Integer.parseInt(parm[1]);
        }
        try {
            // A non-numeric type is ignored, which leaves the default 2 in place.
            type = Integer.parseInt(parm[0]);
        } catch (NumberFormatException e) {
        }

        String devcode = Devcode.devcode;

        if (Build.VERSION.SDK_INT >= 23) {
            CheckPermission checkPermission = new CheckPermission(mContext);
            // When permissionSet returns true, permissions are requested and no activity starts,
            // so the call must be repeated. Otherwise the camera opens.
            if (checkPermission.permissionSet(PERMISSION)) {
                ActivityCompat.requestPermissions((Activity) mContext, PERMISSION, 1);
            } else {
                Intent intent = new Intent(mContext, CameraActivity.class);
                intent.putExtra("nMainId", type);
                intent.putExtra("devcode", devcode);
                intent.putExtra("flag", 0);
                intent.putExtra("nCropType", 1);
                intent.putExtra("VehicleLicenseflag", 2);
                startActivityForResult(intent, REQUEST_CODE);
            }
        } else {
            // Below API 23, permissions are granted at install time, so the camera starts without
            // a check.
            Intent intent = new Intent(mContext, CameraActivity.class);
            intent.putExtra("nMainId", type);
            intent.putExtra("devcode", devcode);
            intent.putExtra("flag", 0);
            intent.putExtra("nCropType", 1);
            intent.putExtra("VehicleLicenseflag", 2);
            startActivityForResult(intent, REQUEST_CODE);
        }
    }


    @Override
    protected boolean clean() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK != resultCode || REQUEST_CODE != requestCode) {
            return;
        }
        // A missing isSuccess extra counts as failure, so the callback is flagged as an error.
        boolean isSuccess = data.getBooleanExtra("isSuccess", false);
        String result = data.getStringExtra("result");
        String msg = data.getStringExtra("msg");
        sendPicResultTOJS(!isSuccess, result ,msg);
    }

    private void sendPicResultTOJS(boolean isError, String result , String msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("result", result);
            jsonObject.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callbackToJs(mFuncActivityCallback ,false ,isError, jsonObject);

    }
}
