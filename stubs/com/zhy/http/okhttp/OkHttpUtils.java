/*
 * Replacement for the OkHttpUtils helper library (not served): the members that the plug-ins
 * call, handing the work on to OkHttp 3.
 */
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.OkHttpClient;

public class OkHttpUtils {

    private static OkHttpClient sClient = new OkHttpClient();

    public static void initClient(OkHttpClient client) {
        sClient = client;
    }

    public static OkHttpClient getOkHttpClient() {
        return sClient;
    }

    /** A form POST. */
    public static RequestCall.Builder post() {
        return new RequestCall.Builder();
    }

    /** A POST whose body is the given content. */
    public static RequestCall.Builder postString() {
        return new RequestCall.Builder();
    }
}
