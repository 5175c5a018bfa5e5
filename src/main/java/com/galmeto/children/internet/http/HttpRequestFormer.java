/*
 * Builds request URLs as the server base value followed by a URL-encoded JSON object. Each object
 * starts with the common platform, version and channel fields from getCommonJson, and getLoginUrl
 * adds the login fields.
 */
package com.galmeto.children.internet.http;

import android.net.Uri;

import com.galmeto.children.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用来格式化httpRequest的类,使之按照统一的格式来发送请求
 */
public class HttpRequestFormer {

    private static final String KEY_P = "p";
    private static final String KEY_V = "v";
    private static final String KEY_C = "c";
    private static final int PLANT_FORM = 1;
    private static final String KEY_S = "s";
    private static final String KEY_PHONE_NUMBER = "phoneNum";
    private static final String KEY_LOGIN_TYPE = "loginType";
    private static final String KEY_PSW = "pwd";
    private static final String KEY_FUNCTION_TAG = "FuncTag";

    /**
     * Puts the login task type under FuncTag with login type 3, then URL-encodes the whole JSON
     * and appends it to the base value. A JSONException is only printed, and the URL is built from
     * whatever fields were already set.
     */
    public static String getLoginUrl(String phoneNumber, String psw) {
        JSONObject json = HttpRequestFormer.getCommonJson();
        try {
            json.put(KEY_FUNCTION_TAG, TaskType.HTTP_LOGIN);
            json.put(KEY_PHONE_NUMBER, phoneNumber);
            json.put(KEY_LOGIN_TYPE, 3);
            json.put(KEY_PSW, psw);
            json.put(KEY_S, "sv");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServerConfig.HTTP_SERVER.value()
                + Uri.encode(json.toString());
    }

    /**
     * p is the fixed platform value 1, while v and c come from Util. Each call returns a new
     * object, so callers can add their own fields.
     */
    public static JSONObject getCommonJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_P, PLANT_FORM);
            json.put(KEY_V, Util.getVersion());
            json.put(KEY_C, Util.getChannel());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }


}
