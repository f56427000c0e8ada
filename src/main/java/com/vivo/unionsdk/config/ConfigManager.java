package com.vivo.unionsdk.config;

import android.content.Context;
import android.os.Handler;

import com.vivo.unionsdk.ParamCodec;
import com.vivo.unionsdk.network.HttpRequest;
import com.vivo.unionsdk.network.NetworkCallback;
import com.vivo.unionsdk.network.NetworkError;
import com.vivo.unionsdk.network.NetworkResponse;
import com.vivo.unionsdk.network.ResponseParser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Server-side switches of the union SDK (单例), loaded by requestConfig. The reply is one JSON
 * object whose keys and values are kept as strings, e.g. {"H5ModelList":"all"}.
 */
public class ConfigManager {

    public interface OnConfigLoadedListener {
        void onLoaded();
    }

    private static final ConfigManager INSTANCE = new ConfigManager();

    private Handler mainHandler;
    /**
     * Volatile because onSuccess swaps in a whole new map; readers on other threads see either the
     * old map or the new one.
     */
    private volatile Map<String, String> values = new HashMap<>();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * Must run before requestConfig: loaded switches are handed on through the main looper.
     */
    public void init(Context context) {
        mainHandler = new Handler(context.getMainLooper());
    }

    /**
     * Posts the package name to the config URL; on a reply the values replace the loaded ones and
     * the listener is called on the main thread. On an error the listener is not called.
     */
    public void requestConfig(String packageName, final OnConfigLoadedListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("pkgName", packageName);
        HttpRequest.post(ParamCodec.URL_CONFIG, params, new NetworkCallback() {
            @Override
            public void onSuccess(NetworkResponse data) {
                // The whole map is replaced, so a switch missing from the latest reply falls back
                // to getString's default.
                values = (Map<String, String>) data.getData();
                // mainHandler is set only by init, which therefore has to run before any reply
                // arrives.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLoaded();
                    }
                });
            }

            @Override
            public void onError(NetworkError error) {
                // The switches stay as they were.
            }
        }, new ResponseParser() {
            @Override
            protected NetworkResponse parseResponse(JSONObject json) {
                HashMap<String, String> map = new HashMap<>();
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // optString yields a string for any value type, so numbers and nested objects
                    // are kept as text.
                    map.put(key, json.optString(key));
                }
                NetworkResponse response = new NetworkResponse();
                response.setData(map);
                return response;
            }
        });
    }

    public String getString(String key, String defaultValue) {
        String value = values.get(key);
        // A missing key, or no reply yet, gives the default.
        return value == null ? defaultValue : value;
    }
}
