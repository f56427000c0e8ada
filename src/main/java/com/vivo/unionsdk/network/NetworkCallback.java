package com.vivo.unionsdk.network;

/**
 * <pre>
 *     desc   : 网络回调
 * </pre>
 */
public interface NetworkCallback {

    /**
     * Both methods are called from the request's background thread, not the main thread.
     */
    void onSuccess(NetworkResponse data);

    /**
     * error may be null when closing the response stream fails.
     */
    void onError(NetworkError error);
}
