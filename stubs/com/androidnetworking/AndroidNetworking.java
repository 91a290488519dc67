/*
 * Stand-in for Fast Android Networking's entry point (com.androidnetworking), which no registry here
 * serves: the members the app calls, doing real HTTP through OkHttp.
 */
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {
    public static void initialize(Context context) {
        // Ignores the context, unlike the library, which builds its cached client from it.
        ANRequest.client();
    }

    public static ANRequest.GetRequestBuilder get(String url) {
        return new ANRequest.GetRequestBuilder(url);
    }

    public static ANRequest.DownloadBuilder download(String url, String dirPath, String fileName) {
        return new ANRequest.DownloadBuilder(url, dirPath, fileName);
    }

    /** Cancels every running request made with this tag. */
    public static void cancel(Object tag) {
        ANRequest.cancel(tag);
    }
}
