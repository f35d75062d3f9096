/*
 * Stand-in for the hybrid-app engine (a host program, not rebuilt here): looks the app's
 * resources up by name. WidgetOneApplication hands it the app's context when the app starts.
 */
package org.zywx.wbpalmstar.engine.universalex;

import android.content.Context;

public class EUExUtil {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    private static int getResID(String name, String type) {
        return sContext.getResources().getIdentifier(name, type, sContext.getPackageName());
    }

    public static int getResStringID(String name) {
        return getResID(name, "string");
    }

    public static int getResLayoutID(String name) {
        return getResID(name, "layout");
    }

    public static int getResIdID(String name) {
        return getResID(name, "id");
    }

    public static int getResArrayID(String name) {
        return getResID(name, "array");
    }

    public static int getResDrawableID(String name) {
        return getResID(name, "drawable");
    }

    public static int getResStyleID(String name) {
        return getResID(name, "style");
    }
}
