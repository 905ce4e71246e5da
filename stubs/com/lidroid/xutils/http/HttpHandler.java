/*
 * Stand-in for the xUtils request handle (com.lidroid.xutils), which no registry serves: runs one
 * request and passes its events to the callback on the main thread until it is cancelled.
 */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.concurrent.ExecutorService;

public class HttpHandler<T> {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final RequestCallBack<T> callBack;
    private volatile boolean cancelled;

    public interface Request<T> {
        T run(HttpHandler<T> handler) throws HttpException;
    }

    public HttpHandler(RequestCallBack<T> callBack) {
        this.callBack = callBack;
    }

    public void start(ExecutorService executor, final Request<T> request) {
        post(() -> callBack.onStart());
        executor.execute(() -> {
            try {
                final ResponseInfo<T> info = new ResponseInfo<T>(request.run(this));
                post(() -> callBack.onSuccess(info));
            } catch (final HttpException e) {
                post(() -> callBack.onFailure(e, e.getMessage()));
            }
        });
    }

    public void loading(final long total, final long current) {
        post(() -> callBack.onLoading(total, current, false));
    }

    /**
     * Unlike xUtils, whose cancel aborts the running request, this stub only sets a flag: the
     * request runs to its end, and callbacks not yet delivered are dropped.
     */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    private void post(final Runnable event) {
        main.post(() -> {
            if (!cancelled) {
                event.run();
            }
        });
    }
}
