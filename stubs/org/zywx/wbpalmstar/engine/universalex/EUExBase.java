/*
 * Stand-in for the hybrid-app engine (a host program, not rebuilt here): the base class of every
 * plug-in. The engine creates a plug-in with (Context, EBrowserView), calls its methods with the
 * page's arguments and forwards activity results to onActivityResult.
 */
package org.zywx.wbpalmstar.engine.universalex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;
import org.zywx.wbpalmstar.engine.EBrowserView;

public abstract class EUExBase {

    protected Context mContext;
    protected EBrowserView mBrwView;

    public EUExBase(Context context, EBrowserView view) {
        mContext = context;
        mBrwView = view;
    }

    protected abstract boolean clean();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void startActivity(Intent intent) {
        ((Activity) mContext).startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        ((Activity) mContext).startActivityForResult(intent, requestCode);
    }

    /**
     * Runs callbackToJs(callbackId, hasNext, args...) in the page on the main thread: a JSONObject
     * as its JSON text, a string as a quoted literal, other values as they print.
     */
    public void callbackToJs(int callbackId, boolean hasNext, Object... args) {
        StringBuilder js = new StringBuilder("callbackToJs(").append(callbackId).append(',').append(hasNext);
        for (Object arg : args) {
            js.append(',').append(arg instanceof String ? JSONObject.quote((String) arg) : String.valueOf(arg));
        }
        final String script = js.append(");").toString();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mBrwView.evaluateJavascript(script, null);
            }
        });
    }
}
