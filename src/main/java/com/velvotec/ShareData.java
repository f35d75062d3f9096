/*
 * Static fields shared across plugin calls: face_startLive fills the liveness group,
 * face_eidVerifySign the sign group; values persist until overwritten.
 */
package com.velvotec;

public class ShareData {
    public static String URL = "";
    public static String yhid = "";
    public static String sfzh = "";
    public static String flag = "";
    public static String yzfs = "";
    public static String oriData = "";
    public static String enData = "";
    public static boolean show_navigation;
    /**
     * Gates startLive; cleared by each face_startLive call, set by getLicence.
     */
    public static boolean licence_state = false;
    public static int method_type = 0;
    public static String titleStr = "";

    public static String sign_url = "";
    public static String verify_sign_url = "";
    public static String app_key = "";

}
