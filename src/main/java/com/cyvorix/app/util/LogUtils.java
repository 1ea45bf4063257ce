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
     * @param msgFormat the msg
     */
    public static void logDebug(String msgFormat) {
        if (debugEnabled) {
            logDebug(logTag, msgFormat);
        }
    }

    /**
     * 打印调试日志.
     *
     * @param logTag the log tag
     * @param msgFormat the msg
     */
    public static void logDebug(final  String logTag, final String msgFormat) {

        if (debugEnabled) {
            final String msg = msgFormat;
            Log.d(logTag, msg);
        }
    }
}
