/*
 * Subclasses turn a 200 reply's JSON into a NetworkResponse; any thrown exception becomes an
 * error.
 */
package com.vivo.unionsdk.network;

import org.json.JSONObject;

/**
 * <pre>
 *     desc   : 数据解析抽象类，子类实现数据解析的类
 * </pre>
 */
public abstract class ResponseParser {

    protected abstract NetworkResponse parseResponse(JSONObject json) throws Exception;
}
