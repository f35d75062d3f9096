/*
 * Bridges a web page to a plate-recognition camera. The constructor binds AuthService; when the
 * connection arrives, the callback requests authorization with a PlateAuthParameter, stores the
 * returned code in ReturnAuthority and unbinds again. plateid_startforresult records the script
 * callback id, switches RecogService into recognition mode and launches MemoryCameraActivity.
 * onActivityResult packs the returned number, color and path extras into JSON and sends them to
 * that same callback id, so mFuncActivityCallback is the state linking the launch to its result.
 */
package com.lordavo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.kernal.plateid.AuthService;
import com.kernal.plateid.MemoryCameraActivity;
import com.kernal.plateid.PlateAuthParameter;
import com.kernal.plateid.RecogService;

import org.json.JSONException;
import org.json.JSONObject;
import org.zywx.wbpalmstar.engine.EBrowserView;
import org.zywx.wbpalmstar.engine.universalex.EUExBase;

public class EUExPlateIDSDK extends EUExBase {
    private static final String TAG = "uexDemo";
    public AuthService.MyBinder authBinder;
    /**
     * Script callback id; stays -1 until plateid_startforresult is given an argument.
     */
    int mFuncActivityCallback;
    static final int mMyActivityRequestCode = 10000;
    /**
     * Code returned by authBinder.getAuth; stays -1 if the service never connects or getAuth
     * throws.
     */
    private int ReturnAuthority;
    public ServiceConnection authConn;

    public EUExPlateIDSDK(Context context, EBrowserView adaptorView) {
        super(context, adaptorView);
        this.mFuncActivityCallback = -1;
        this.ReturnAuthority = -1;
        this.authConn = new ServiceConnection() {
            @Override // android.content.ServiceConnection
            public void onServiceDisconnected(ComponentName name) {
                EUExPlateIDSDK.this.authBinder = null;
            }

            @Override // android.content.ServiceConnection
            public void onServiceConnected(ComponentName name, IBinder service) {
                EUExPlateIDSDK.this.authBinder = (AuthService.MyBinder) service;
                try {
                    PlateAuthParameter pap = new PlateAuthParameter();
                    pap.devCode = "YOUR_DEV_CODE";
                    EUExPlateIDSDK.this.ReturnAuthority = EUExPlateIDSDK.this.authBinder.getAuth(pap);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // authorization is a one-shot check, release the service afterwards
                    if (EUExPlateIDSDK.this.authBinder != null) {
                        EUExPlateIDSDK.this.mContext.unbindService(EUExPlateIDSDK.this.authConn);
                    }
                }
            }
        };
        // Binding completes asynchronously, so ReturnAuthority is still -1 when the constructor
        // returns and is only set later in onServiceConnected.
        initSDK();
    }

    private void initSDK() {
        Intent authIntent = new Intent(this.mContext, AuthService.class);
        this.mContext.bindService(authIntent, this.authConn, 1);
    }

    public void plateid_startforresult(String[] parm) {
        if (parm.length > 0) {
            // Only the first element is read; a non-numeric value throws NumberFormatException and
            // the camera is never started.
            this.mFuncActivityCallback = Integer.parseInt(parm[0]);
        }
        // A static field, so setting it here changes what every reader of RecogService.recogModel
        // sees from now on.
        RecogService.recogModel = true;
        Intent video_intent = new Intent(this.mContext, MemoryCameraActivity.class);
        video_intent.putExtra("camera", true);
        startActivityForResult(video_intent, 0);
    }

    @Override
    protected boolean clean() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        JSONObject jsonObject = new JSONObject();
        // requestCode and resultCode are not checked: any result carrying an Intent is reported,
        // and a null Intent sends no callback at all.
        if (data != null) {
            String number = data.getStringExtra("number");
            String color = data.getStringExtra("color");
            String path = data.getStringExtra("path");
            try {
                jsonObject.put("number", number);
                jsonObject.put("color", color);
                jsonObject.put("path", path);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A missing extra leaves its key out, because JSONObject.put with a null value removes
            // the key instead of storing it.
            callbackToJs(this.mFuncActivityCallback, false, 0, jsonObject);
        }
    }
}
