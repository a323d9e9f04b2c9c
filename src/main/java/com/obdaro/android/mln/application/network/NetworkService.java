/*
 * Runs HTTP calls through one shared OkHttp client and returns each response body as a string in a
 * Single. The public methods only describe how to build their request. call builds that request
 * lazily, executes it on the io scheduler, and turns non-2xx answers into errors. The base URL
 * comes from the stored server URL setting.
 */
package com.obdaro.android.mln.application.network;

import android.content.SharedPreferences;

import com.obdaro.android.mln.application.Persistence;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import rx.Single;
import rx.schedulers.Schedulers;

/** Reaches the app's server, whose base URL is the server URL setting. */
public class NetworkService {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final OkHttpClient client = new OkHttpClient();
    private final SharedPreferences prefs;

    public NetworkService(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public String getBaseUrl() {
        // Null when no server URL has been stored.
        return Persistence.getServerUrl(prefs);
    }

    /** GET of url on Schedulers.io(): the body text, or an error on a failed or non-2xx call. */
    public Single<String> fetch(String url) {
        // Each subscription sends a new request, because the Single is built with fromCallable.
        return call(() -> new Request.Builder().url(url).build());
    }

    public Single<String> post(String url, String json) {
        return call(() -> new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build());
    }

    public Single<String> postForm(String url, Map<String, String> fields) {
        return call(() -> {
            FormBody.Builder form = new FormBody.Builder();
            // Fields are added in the map's iteration order.
            for (Map.Entry<String, String> field : fields.entrySet()) {
                form.add(field.getKey(), field.getValue());
            }
            return new Request.Builder().url(url).post(form.build()).build();
        });
    }

    private Single<String> call(Callable<Request> request) {
        return Single.fromCallable(() -> {
            // Built inside the callable, so a malformed URL surfaces as an error of the Single
            // instead of a throw at the call site.
            Request req = request.call();
            // Try-with-resources closes the response, and with it the connection, once the body
            // has been read.
            try (Response response = client.newCall(req).execute()) {
                if (!response.isSuccessful()) {
                    // For example, a 404 fails the Single with "HTTP 404 for" followed by the
                    // request URL.
                    throw new IOException("HTTP " + response.code() + " for " + req.url());
                }
                return response.body().string();
            }
        }).subscribeOn(Schedulers.io());
    }
}
