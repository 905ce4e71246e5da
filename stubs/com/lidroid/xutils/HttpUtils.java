/*
 * Stand-in for the xUtils HTTP client (com.lidroid.xutils), which no registry serves: real HTTP
 * through java.net on a background thread, with the callbacks on the main thread.
 */
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lorvirel.edu.finance.util.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public HttpHandler<String> send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
        return send(method, url, null, callBack);
    }

    /** A GET sends no parameters; a POST sends the body parameters as a form. */
    public HttpHandler<String> send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
            RequestCallBack<String> callBack) {
        HttpHandler<String> handler = new HttpHandler<String>(callBack);
        handler.start(EXECUTOR, h -> {
            try {
                return method == HttpRequest.HttpMethod.POST
                        ? HttpUtil.doPost(null, url, params == null ? null : params.getBodyParams())
                        : HttpUtil.doGet(null, url, null);
            } catch (IOException e) {
                throw new HttpException(0, e.getMessage());
            }
        });
        return handler;
    }

    /**
     * Downloads url into target, creating its folders. With autoResume an existing part is
     * resumed with a Range header; a range the server can't serve (416) fails with code 416. The
     * file keeps the target's name whatever autoRename says.
     */
    public HttpHandler<File> download(final String url, final String target, final boolean autoResume,
            boolean autoRename, RequestCallBack<File> callBack) {
        HttpHandler<File> handler = new HttpHandler<File>(callBack);
        handler.start(EXECUTOR, h -> fetch(h, url, new File(target), autoResume));
        return handler;
    }

    private static File fetch(HttpHandler<File> handler, String url, File file, boolean autoResume) throws HttpException {
        try {
            file.getParentFile().mkdirs();
            long existing = autoResume && file.exists() ? file.length() : 0;
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            if (existing > 0) {
                conn.setRequestProperty("Range", "bytes=" + existing + "-");
            }
            int code = conn.getResponseCode();
            if (code == 416) {
                throw new HttpException(416, "maybe the file has downloaded completely");
            }
            if (code >= 300) {
                throw new HttpException(code, conn.getResponseMessage());
            }
            boolean append = code == 206;
            long current = append ? existing : 0;
            long total = current + conn.getContentLengthLong();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    if (handler.isCancelled()) {
                        throw new HttpException(0, "cancelled");
                    }
                    out.write(buf, 0, n);
                    current += n;
                    handler.loading(total, current);
                }
            }
            return file;
        } catch (IOException e) {
            throw new HttpException(0, e.getMessage());
        }
    }
}
