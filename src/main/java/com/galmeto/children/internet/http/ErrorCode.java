/*
 * Integer result codes kept in a task's rc and copied into its parser. HTTP_OK is zero, and
 * UNKNOWN is the value a task holds before any request runs.
 */
package com.galmeto.children.internet.http;

/**
 * 错误码和相关功能封装类 HttpCode:是指返回码
 */
public final class ErrorCode {


    /**
     * http连接无错误
     */
    public static final int HTTP_OK = 0;
    /**
     * http连接取消(强制取消)
     */
    public static final int CANCELED = 1;
    /**
     * SD卡不存在
     */
    public static final int NO_SDCARD = 2;
    /**
     * http连接页面不存在
     */
    public static final int FILE_NOT_FOUND = 3;
    /**
     * http连接失败
     */
    public static final int HTTP_CONNECT_ERROR = 4;
    
    /**
     * url错误
     */
    public static final int HTTP_URL_ERROR = 5;

    /**
     * 链接返回错误（getStatusCode != 200）
     */
    public static final int HTTP_CONNECT_RESPONSE_ERROR = 6;
    /**
     * 未知错误
     */
    public static final int UNKNOWN = -1;

    /**
     * Returns null for every code, so HttpTask.getErrorMsg gets an empty message and HttpTask
     * falls back to showing the numeric code.
     */
    public static String getHttpErrorStrResId(int rc) {
        return null;
    }
}
