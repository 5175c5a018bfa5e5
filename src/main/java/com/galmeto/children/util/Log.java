/*
 * Logging facade in which every method has an empty body, so calls such as Log.e in Util produce
 * no output.
 */
package com.galmeto.children.util;

/**
 * 日志输出已关闭，所有方法均不做任何处理
 */
public class Log {

    public static void v(String TAG, String msg) {
    }

    public static void d(String TAG, String msg) {
    }

    public static void i(String TAG, String msg) {
    }

    public static void e(String TAG, String msg) {
    }

    public static void e(String TAG, String msg, Throwable e) {
    }

    public static void w(String TAG, String msg) {
    }
}
