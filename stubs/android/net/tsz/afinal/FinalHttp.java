// Stand-in for the afinal library (not served by any registry): real HTTP GET and POST on a
// thread of their own, with the callbacks run on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class FinalHttp {
    private static final String BOUNDARY = "----finalhttp-boundary";
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void get(String url, AjaxCallBack<String> callBack) {
        send(url, null, callBack);
    }

    public void post(String url, AjaxParams params, AjaxCallBack<String> callBack) {
        send(url, params, callBack);
    }

    private void send(final String url, final AjaxParams params,
            final AjaxCallBack<String> callBack) {
        callBack.onStart();
        new Thread() {
            @Override
            public void run() {
                try {
                    final String body = request(url, params);
                    mainHandler.post(new Runnable() {
                        public void run() {
                            callBack.onSuccess(body);
                        }
                    });
                } catch (final HttpError e) {
                    fail(callBack, e, e.code);
                } catch (final IOException e) {
                    fail(callBack, e, 0);
                }
            }
        }.start();
    }

    private void fail(final AjaxCallBack<String> callBack, final Throwable t, final int code) {
        mainHandler.post(new Runnable() {
            public void run() {
                callBack.onFailure(t, code, String.valueOf(t.getMessage()), null, 0);
            }
        });
    }

    private static String request(String url, AjaxParams params) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        try {
            if (params != null) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                writeMultipart(conn.getOutputStream(), params);
            }
            int code = conn.getResponseCode();
            if (code >= 300) {
                throw new HttpError(code, conn.getResponseMessage());
            }
            return new String(readAll(conn.getInputStream()), StandardCharsets.UTF_8);
        } finally {
            conn.disconnect();
        }
    }

    private static void writeMultipart(OutputStream out, AjaxParams params) throws IOException {
        for (Map.Entry<String, String> e : params.urlParams.entrySet()) {
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
                    + e.getKey() + "\"\r\n\r\n" + e.getValue() + "\r\n")
                    .getBytes(StandardCharsets.UTF_8));
        }
        for (Map.Entry<String, File> e : params.fileParams.entrySet()) {
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
                    + e.getKey() + "\"; filename=\"" + e.getValue().getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            InputStream in = new FileInputStream(e.getValue());
            try {
                out.write(readAll(in));
            } finally {
                in.close();
            }
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        out.write(("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) != -1;) {
            buf.write(b, 0, n);
        }
        in.close();
        return buf.toByteArray();
    }

    private static class HttpError extends IOException {
        final int code;

        HttpError(int code, String message) {
            super(code + " " + message);
            this.code = code;
        }
    }
}
