/*
 * Holds one private SharedPreferences file for the app.
 */
package com.galmeto.children.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置, 保存在应用的SharedPreferences里
 */
public class Setting {

    private static final String PREFERENCES_NAME = "children_setting";
    private static SharedPreferences preferences;

    /**
     * Must run before anything reads preferences, which stays null until then; a second call just
     * replaces it.
     */
    public static void init(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
