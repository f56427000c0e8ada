/*
 * Passes each message to android.util.Log at the level the method name gives; String.valueOf turns
 * a null message into "null". The overloads with a Throwable pass it on, so Log adds its stack
 * trace.
 */
package com.vivo.unionsdk.utils;

import android.util.Log;

/**
 * 日志 of the union SDK, over android.util.Log. A null message is logged as "null".
 */
public class Logger {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg, Throwable tr) {
        Log.i(tag, String.valueOf(msg), tr);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
