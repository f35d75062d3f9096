/*
 * Exposes a photo capture call to the JavaScript side of the browser engine. getImage checks the
 * camera permission and starts CameraActivity with a size and a side limit. When that activity
 * returns, onActivityResult reads the image path, encodes the file as Base64 and sends both
 * through callbackToJs. The callback id given to getImage is stored in mFuncActivityCallback and
 * used when the result arrives, so getImage must run first. Without the permission, only a
 * permission request is made and no activity starts.
 */
package com.lorvatro.pic;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.lorvatro.pic.activity.CameraActivity;
import com.lorvatro.pic.utils.LogUtils;
import com.lorvatro.pic.utils.PicUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.zywx.wbpalmstar.engine.EBrowserView;
import org.zywx.wbpalmstar.engine.universalex.EUExBase;

public class EUExPic extends EUExBase {
    public final String TAG = "uexPic";

    /**
     * Callback id taken from getImage; it stays -1 until a call passes one.
     */
    int mFuncActivityCallback = -1;

    public EUExPic(Context context, EBrowserView eBrowserView) {
        super(context, eBrowserView);
    }

    /**
     * 打开一个摄像头界面
     *
     * @param parm [0]:imageSize  照片大小
     *             [1]:maxWidth   长或者宽最大值
     *             [2]:回调函数id
     */
    public void getImage(String[] parm) {
        int imageSize = 300;
        int maxWidth = 1800;
        // All three values are parsed only when at least three parameters arrive. Otherwise the
        // defaults 300 and 1800 apply and the callback id keeps its previous value. A non-numeric
        // value here throws NumberFormatException.
        if (parm.length > 2) {
            imageSize = Integer.parseInt(parm[0]);
            maxWidth = Integer.parseInt(parm[1]);
            mFuncActivityCallback = Integer.parseInt(parm[2]);
        }
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(mContext, CameraActivity.class);
            intent.putExtra("imageSize", imageSize);
            intent.putExtra("maxWidth", maxWidth);
            startActivityForResult(intent, 0);
        }else {
            // After requesting the permission, getImage does nothing more, so the caller has to
            // call it again once permission is granted.
            ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a successful result for request code 0, the code getImage uses, is handled.
        if (Activity.RESULT_OK != resultCode || 0 != requestCode) {
            return;
        }
        String img_path = intent.getStringExtra("IMG_PATH");
        LogUtils.d(img_path);
        // A null or empty path is reported as an error, with an empty path and an empty Base64
        // string.
        if (TextUtils.isEmpty(img_path)) {
            sendPicResultTOJS(true, "" ,"");
            return;
        }
        String picBase64 = PicUtils.imageToBase64(img_path);
        sendPicResultTOJS(false, img_path,picBase64);
    }

    private void sendPicResultTOJS(boolean isError, String imagePath, String picBase64) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("imagePath", imagePath);
            jsonObject.put("imageBase64", picBase64);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callbackToJs(mFuncActivityCallback ,false ,isError, jsonObject);

    }

    @Override
    protected boolean clean() {
        return true;
    }
}
