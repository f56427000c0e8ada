/*
 * Runs one HTTP POST off the main thread and reports the outcome through a NetworkCallback.
 * doInBackground checks the privacy flag, writes params as a form-encoded body, reads a 200 reply
 * as text, gives it to the ResponseParser as JSON and passes the result to onSuccess. Each failure
 * path calls onError with its own NetworkError argument instead. Callbacks run on the worker
 * thread, and the task returns null on every path, so nothing is passed on as a result.
 */
package com.vivo.unionsdk.network;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.vivo.unionsdk.session.LaunchReporter;
import com.vivo.unionsdk.utils.Logger;
import com.vivo.unionsdk.utils.MapUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * <pre>
 *     desc   : 请求执行类
 * </pre>
 */
public class RequestTask extends AsyncTask {

    private String url;
    private HashMap params;
    private boolean jsonBody = false;
    private NetworkCallback callback;
    private ResponseParser parser;

    public RequestTask(HashMap params, String url, NetworkCallback callback, ResponseParser parser) {
        this.params = params;
        this.url = url;
        this.callback = callback;
        this.parser = parser;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // 隐私协议通过前不发起请求
        if (!LaunchReporter.getInstance().getPassPrivacy()) {
            // No callback method is called on this path, so callers get no notice that the request
            // was skipped.
            return null;
        }

        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            //建立连接

            URL realUrl = new URL(url);
            connection = (HttpURLConnection) realUrl.openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(5000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            //设置参数
            if (jsonBody) {
                connection.setRequestProperty("Content-Type", "application/json; utf-8");
            }

            // A null map sends no body, but the POST is still made when the response code is read.
            if (params != null) {
                String[] pair = MapUtils.toPair(params);
                String key = null;
                String value = null;
                // The pair from MapUtils.toPair is merged only if it has at least two entries and
                // its first two are non-empty; it goes into the caller's own map, so that map
                // changes and an existing key is overwritten.
                if (pair.length > 1) {
                    key = pair[0];
                    value = pair[1];
                }
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    params.put(key, value);
                }
                PrintWriter out = new PrintWriter(connection.getOutputStream());
                if (jsonBody) {
                    JSONObject jsonObject = new JSONObject(params);
                    out.write(jsonObject.toString());
                } else {
                    out.write(encodeParams(params, "utf-8"));
                }
                out.flush();
                out.close();
            }
            //读取响应
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK && parser != null) {
                in = connection.getInputStream();
                // Lines are rejoined with CRLF, which the JSON parser reads as whitespace.
                StringBuffer responseStr = new StringBuffer();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String line = "";
                while ((line = reader.readLine()) != null) {
                    responseStr.append(line);
                    responseStr.append("\r\n");
                }
                // An exception thrown by onSuccess is caught here too, so the callback then also
                // gets onError with argument 1.
                try {
                    NetworkResponse response = parser.parseResponse(new JSONObject(responseStr.toString()));
                    if (callback != null) {
                        callback.onSuccess(response);
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onError(new NetworkError(1));
                    }
                    Logger.e("NetworkTask", "parse exception", e);
                }
            } else {
                // Reached for any status but 200, and also when parser is null even on a 200
                // reply.
                if (callback != null) {
                    callback.onError(new NetworkError(2));
                }
            }
        } catch (Exception e) {
            if (callback != null) {
                // Failures in building the URL, connecting, writing or reading all end here with
                // argument 0, the only one with a message.
                callback.onError(new NetworkError(0));
            }
            Logger.e("NetworkTask", "req exception", e);
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
                Logger.e("NetworkTask", "close exception", e);
                if (callback != null) {
                    // onError can receive null here, even after onSuccess has run, so callbacks
                    // must handle both.
                    callback.onError(null);
                }
            }
            if (connection != null) {
                //断开连接
                connection.disconnect();
            }
        }
        return null;
    }

    /**
     * Joins key=value pairs with '&' and ends with one, in map order; {a: "x y", b: null} gives
     * a=x+y&b=& or b=&a=x+y&. Keys and values must be Strings; an unsupported encoding returns
     * null.
     */
    private String encodeParams(Map params, String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) params.entrySet()) {
                encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                encodedParams.append('=');
                String value = entry.getValue();
                encodedParams.append(value == null ? "" : URLEncoder.encode(value, paramsEncoding));
                encodedParams.append('&');
            }
            return encodedParams.toString();
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
