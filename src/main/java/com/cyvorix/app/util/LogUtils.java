/*
 * Debug messages go to android.util.Log only while the public debugEnabled flag is true. Each
 * overload checks the flag itself, and the one-argument form uses the shared logTag.
 */
package com.cyvorix.app.util;

import android.util.Log;

/**
 * 日志工具类，debugEnabled 为 true 时打印调试日志
 */
public class LogUtils {

    public static boolean debugEnabled = false;

    public static String logTag  = "cyvorix";

    /**
     * 打印调试日志.
     *
     * @param msg the msg
     */
    public static void logDebug(String msg) {
        if (debugEnabled) {
            logDebug(logTag, msg);
        }
    }

    /**
     * 打印调试日志.
     *
     * @param logTag the log tag
     * @param msg the msg
     */
    public static void logDebug(final  String logTag, final String msg) {

        if (debugEnabled) {
            Log.d(logTag, msg);
        }
    }
}
