/*
 * Holds a parsed reply as an integer code and an untyped data object, which a ResponseParser can
 * fill through the public setters.
 */
package com.vivo.unionsdk.network;

/**
 * <pre>
 *     desc   : 网络返回体
 * </pre>
 */
public class NetworkResponse {
    private int code;
    private Object data;

    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
