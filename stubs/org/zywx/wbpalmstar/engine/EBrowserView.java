/*
 * Stand-in for the hybrid-app engine (a host program, not rebuilt here): the page in which the
 * plug-ins' JavaScript callbacks run.
 */
package org.zywx.wbpalmstar.engine;

import android.content.Context;
import android.webkit.WebView;

public class EBrowserView extends WebView {

    public EBrowserView(Context context) {
        super(context);
    }
}
