/*
 * Stand-in for Fast Android Networking's request (see AndroidNetworking): a GET run at once through
 * OkHttp, or a download streamed into a file with its callbacks on the main thread.
 */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ANRequest {
    private static OkHttpClient client;

    private final GetRequestBuilder builder;
    private DownloadProgressListener progressListener;

    private ANRequest(GetRequestBuilder builder) {
        this.builder = builder;
    }

    public static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    public static void cancel(Object tag) {
        for (Call call : client().dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : client().dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
    }

    private Request request() {
        // A malformed address throws IllegalArgumentException, which both callers report as a failure.
        Request.Builder request = new Request.Builder().url(builder.url).tag(builder.tag);
        if (builder.userAgent != null) request.header("User-Agent", builder.userAgent);
        return request.build();
    }

    public ANResponse<String> executeForString() {
        try (Response response = client().newCall(request()).execute()) {
            if (!response.isSuccessful()) {
                return new ANResponse<>(null, new ANError("HTTP " + response.code()));
            }
            return new ANResponse<>(response.body().string(), null);
        } catch (IOException | IllegalArgumentException e) {
            return new ANResponse<>(null, new ANError(e.toString()));
        }
    }

    /**
     * Returns nothing in this stub, so it cannot be chained into startDownload, unlike Fast
     * Android Networking, where it returns the request itself.
     */
    public void setDownloadProgressListener(DownloadProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void startDownload(final DownloadListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        final Call call;
        try {
            call = client().newCall(request());
        } catch (IllegalArgumentException e) {
            main.post(() -> listener.onError(new ANError(e.toString())));
            return;
        }
        call.enqueue(new Callback() {
            public void onFailure(Call c, IOException e) {
                // A cancelled download tells nobody.
                main.post(() -> {
                    if (!call.isCanceled()) listener.onError(new ANError(e.toString()));
                });
            }

            public void onResponse(Call c, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    File dir = new File(builder.dirPath);
                    dir.mkdirs();
                    final long total = body.contentLength();
                    long done = 0;
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(new File(dir, builder.fileName))) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            final long bytes = done;
                            if (progressListener != null) main.post(() -> progressListener.onProgress(bytes, total));
                        }
                    }
                    main.post(() -> {
                        if (!call.isCanceled()) listener.onDownloadComplete();
                    });
                } catch (IOException e) {
                    onFailure(c, e);
                }
            }
        });
    }

    public static class GetRequestBuilder {
        final String url;
        String userAgent;
        Object tag;
        String dirPath;
        String fileName;

        public GetRequestBuilder(String url) {
            this.url = url;
        }

        public GetRequestBuilder setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        /** OkHttp runs requests in the order they come, so the priority changes nothing. */
        public GetRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }

    public static class DownloadBuilder extends GetRequestBuilder {
        public DownloadBuilder(String url, String dirPath, String fileName) {
            super(url);
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        /**
         * Only the download builder can take a tag in this stub, unlike Fast Android Networking,
         * whose GET builder has setTag too; a plain GET built here keeps a null tag, so cancel
         * never matches it.
         */
        public DownloadBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }
    }
}
