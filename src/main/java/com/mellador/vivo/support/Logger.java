/*
 * Static logging helper that, while logging is enabled (the default), prints each tagged message
 * both to standard output and to the Android log at error level.
 */
package com.mellador.vivo.support;

import android.util.Log;

/**
 * 日志管理类
 */
public class Logger {
    private static String tag = "Vivo" ;
    
    public interface LogCallback {
        void onLog(String msg);
    }
    
    public static LogCallback callback;
    
    public static void setCallback(LogCallback callback) {
        Logger.callback = callback;
    }

    // 是否打开log
    private static boolean logEnabled = true ;
    
    /** 设置log信息打印 */
    public static void setEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    /**
     * 获取log信息打印开关
     *
     * @return boolean true log信息会打印
     */
    private static boolean isEnabled() {
        return logEnabled;
    }
    
    /** 打印log信息 */
    public static void log(String title, String msg) {
        // An Exception thrown while printing is printed and swallowed, so it does not reach the
        // caller.
        try {
            if (isEnabled()) {
                System.out.println(tag +"...tag:"+title+",msg:"+msg);
                Log.e(tag, "tag : "+title+", msg : " + msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
