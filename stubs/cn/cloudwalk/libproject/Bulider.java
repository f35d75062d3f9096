/*
 * Stand-in for the face liveness SDK (not served; its face engine and camera are not rebuilt):
 * takes the settings, opens the SDK's screen and keeps the ResultCallBack, where the SDK's screens
 * (or a test doing their part) reach it.
 */
package cn.cloudwalk.libproject;

import android.app.Activity;
import android.content.Intent;

import cn.cloudwalk.libproject.callback.ResultCallBack;

import java.util.ArrayList;

public class Bulider {

    public static String publicFilePath;
    public static String licence;
    public static int liveLevel;
    public static ResultCallBack resultCallBack;

    public Bulider setLicence(String licence) {
        Bulider.licence = licence;
        return this;
    }

    public Bulider isServerLive(boolean serverLive) {
        return this;
    }

    public Bulider isResultPage(boolean resultPage) {
        return this;
    }

    public Bulider setLives(ArrayList<Integer> lives, int liveCount, boolean isRandom, boolean isLiveFirst,
                            int liveLevel) {
        return this;
    }

    public Bulider setPublicFilePath(String publicFilePath) {
        Bulider.publicFilePath = publicFilePath;
        return this;
    }

    public Bulider setResultCallBack(ResultCallBack callBack) {
        resultCallBack = callBack;
        return this;
    }

    public void startActivity(Activity activity, Class<?> screen) {
        activity.startActivity(new Intent(activity, screen));
    }
}
