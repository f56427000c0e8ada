/*
 * Wraps a request failure: only argument 0 sets a message, asking the user to check the network or
 * retry later, and getCode returns -1 for any argument.
 */
package com.vivo.unionsdk.network;

/**
 * 网络访问错误
 */
public class NetworkError {
    private int code;
    private String message;
    private boolean pending = false;

    public NetworkError(int code) {
        this.code = -1;
        switch (code) {
            case 0:
                message = "请检查网络或稍后再试";
                break;
            default:
                break;
        }

    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
