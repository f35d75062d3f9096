/*
 * Logs debug text under one fixed tag; a null message is logged as "null".
 */
package com.lorvatro.pic.utils;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "uexPic";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
