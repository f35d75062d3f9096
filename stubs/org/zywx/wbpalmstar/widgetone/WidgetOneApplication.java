/*
 * Stand-in for the hybrid-app engine's application class (a host program, not rebuilt here): it
 * hands EUExUtil the app's context when the app starts.
 */
package org.zywx.wbpalmstar.widgetone;

import android.app.Application;

import org.zywx.wbpalmstar.engine.universalex.EUExUtil;

public class WidgetOneApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        EUExUtil.init(this);
    }
}
