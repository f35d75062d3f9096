package com.lorvatro.zhiji;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.ValueCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.zywx.wbpalmstar.engine.EBrowserView;

/** The engine's part in a test: an Activity holding the page, and the callbacks the page ran. */
public class Page {

    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final List<String> scripts = new CopyOnWriteArrayList<>();
    public final EBrowserView view = new EBrowserView(activity) {
        @Override
        public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
            scripts.add(script);
        }
    };
    private int taken;

    /** Runs what was posted to the main thread until the page has run one more callback. */
    public String awaitCallback() throws InterruptedException {
        for (int i = 0; i < 600 && scripts.size() <= taken; i++) {
            Thread.sleep(i == 0 ? 0 : 50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (scripts.size() <= taken) {
            throw new AssertionError("no callback reached the page");
        }
        return scripts.get(taken++);
    }

    /** Runs what was posted to the main thread for a while, for posts that come from other threads. */
    public void settle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
