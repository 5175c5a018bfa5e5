/*
 * On application start, initializes Setting with this context and HttpMessageDump, then stores
 * screen density and portrait-ordered dimensions in static Util fields.
 */
package com.galmeto.children;

import android.app.Application;
import android.util.DisplayMetrics;

import com.galmeto.children.internet.http.HttpMessageDump;
import com.galmeto.children.util.Setting;
import com.galmeto.children.util.Util;

public class ChildrenApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        inits();
    }

    /**
     * 初始化
     */
    private void inits() {
        /**
         * 初始化Setting
         */
        Setting.init(this);

        /** 初始化HttpDump. */
        HttpMessageDump.init();

        initSystemUIs();
    }

    /**
     * 初始化系统硬件参数
     */
    private void initSystemUIs() {
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        Util.density = dm.density;
        // Util.windowsWidth always gets the shorter side and Util.windowsHeight the longer,
        // whatever the current orientation; a 1920x1080 landscape screen yields width 1080 and
        // height 1920.
        if (dm.widthPixels > dm.heightPixels) {
            Util.windowsWidth = dm.heightPixels;
            Util.windowsHeight = dm.widthPixels;
        } else {
            Util.windowsWidth = dm.widthPixels;
            Util.windowsHeight = dm.heightPixels;
        }
    }
}
