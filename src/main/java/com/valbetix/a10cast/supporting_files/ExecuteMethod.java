package com.valbetix.a10cast.supporting_files;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

/**
 * One call to the backend: Utils.getEndpoint plus the method name (and "/typeId" when set), the
 * parameters as the query and the body as a form, both joined as the callers give them. The login
 * call sends its Base64 as Basic credentials; every other call sends the stored token. The request
 * runs on its own thread; onDone or onFailed then runs on the main thread.
 */
public class ExecuteMethod {
    private final Context context;
    private final Utils utils = new Utils();
    private String method;
    private String typeId;
    private Map<String, String> parameters;
    private Map<String, String> body;
    private String loginBase64;
    private ProgressDialog progress;
    private JSONObject result;

    public ExecuteMethod(Context context) {
        this.context = context;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setParameters(Map<String, String> parameters) {
        this.parameters = parameters;
    }

    public void setBody(Map<String, String> body) {
        this.body = body;
    }

    public void setLoginBase64(String loginBase64) {
        this.loginBase64 = loginBase64;
    }

    /**
     * Shows a progress dialog with the message until the answer arrives.
     */
    public void showProgress(Context context, String message) {
        progress = ProgressDialog.show(context, null, message, true);
    }

    public JSONObject getResult() {
        return result;
    }

    /**
     * onDone runs when the server answered with a success HTTP status and a JSON object; onFailed
     * when the request failed, the status was an error or the body was not JSON.
     */
    public void executeWithCompletion(final Runnable onDone, final Runnable onFailed) {
        // A space a caller leaves in its text goes out as %20, as Android's own HttpURLConnection
        // sends it.
        final String address = (utils.getEndpoint(context) + method
                + (typeId != null ? "/" + typeId : "")
                + (parameters != null && !parameters.isEmpty() ? "?" + join(parameters) : ""))
                .replace(" ", "%20");
        final String authorization = loginBase64 != null
                ? "Basic " + loginBase64.trim()
                : "Bearer " + utils.getToken(context);
        final Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean done;
                try {
                    result = new JSONObject(request(address, authorization));
                    done = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    done = false;
                }
                final Runnable completion = done ? onDone : onFailed;
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }
                        completion.run();
                    }
                });
            }
        }).start();
    }

    private String request(String address, String authorization) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Authorization", authorization);
            connection.setRequestProperty("Accept", "application/json");
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(join(body).getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            if (status >= 400) {
                throw new IllegalStateException("HTTP " + status + " from " + method);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, read);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static String join(Map<String, String> values) {
        StringBuilder joined = new StringBuilder();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (joined.length() > 0) {
                joined.append('&');
            }
            joined.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return joined.toString();
    }
}
