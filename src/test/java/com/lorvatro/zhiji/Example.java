package com.lorvatro.zhiji;

import android.content.Context;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zywx.wbpalmstar.engine.EBrowserView;

/**
 * The start: does the engine's part under Robolectric. It loads a plug-in class by name, calls one
 * of its methods with the page's arguments and prints the JavaScript callback the page received.
 * Choose with -Dplugin=..., -Dmethod=... and -Dargs='[...]' (a JSON array of strings).
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        String plugin = System.getProperty("plugin", "com.velvotec.EUExFaceSDK");
        String method = System.getProperty("method", "face_eidDetect");
        JSONArray json = new JSONArray(System.getProperty("args", "[\"1\"]"));
        String[] args = new String[json.length()];
        for (int i = 0; i < args.length; i++) {
            args[i] = json.getString(i);
        }
        Page page = new Page();
        Object instance = Class.forName(plugin).getConstructor(Context.class, EBrowserView.class)
                .newInstance(page.activity, page.view);
        instance.getClass().getMethod(method, String[].class).invoke(instance, (Object) args);
        System.out.println("page received: " + page.awaitCallback());
    }
}
