/*
 * Stand-in for the face liveness SDK (not served): its log tags.
 */
package cn.cloudwalk.libproject.util;

public class LogUtils {

    public static String makeLogTag(String name) {
        return "cloudwalk_" + name;
    }
}
