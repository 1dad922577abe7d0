/*
 * Sends HTTP requests to the course server and turns each JSON answer into the requested type with
 * Gson. All requests share one background thread, so they run strictly one after another in call
 * order. Only success reaches the callback; a failure never calls it and shows a toast instead.
 */
package com.weldemex.kuozhi.clean.biz.service;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.weldemex.kuozhi.App;
import com.weldemex.kuozhi.R;

import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import utils.ToastUtils;

// Asks the course server off the main thread; the answer or a failure's toast comes on the main looper.
public class CourseService {
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler  HANDLER  = new Handler(Looper.getMainLooper());

    public interface Callback<T> {
        void onSuccess(T data);
    }

    public static <T> void request(String method, String path, Type type, Callback<T> callback) {
        // The address is read on the caller's thread and the path is appended as given, so a path
        // like courses/1/items follows server_url directly.
        String url = App.instance.getString(R.string.server_url) + path;
        EXECUTOR.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod(method);
                // getInputStream throws when the connection fails and, for HttpURLConnection, when
                // the server answers with an error status; both cases land in the catch below.
                T data = new Gson().fromJson(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8), type);
                HANDLER.post(() -> callback.onSuccess(data));
            } catch (Exception e) {
                // Any exception, including a Gson parse failure, is shown by its toString, so a
                // refused connection shows text containing ConnectException.
                HANDLER.post(() -> ToastUtils.showShort(e.toString()));
            }
        });
    }
}
