/*
 * Starts each POST as a new RequestTask on AsyncTask's shared thread pool, so requests can run in
 * parallel, off the main thread.
 */
package com.vivo.unionsdk.network;

import android.os.AsyncTask;

import java.util.HashMap;

/**
 * <pre>
 *     desc   : Http Request
 * </pre>
 */
public class HttpRequest {

    public static void post(String url, HashMap params, NetworkCallback callback, ResponseParser parser) {
        new RequestTask(params, url, callback, parser)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
