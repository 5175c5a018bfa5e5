/*
 * Each constant holds a debug and a release address. value() returns the debug one while the
 * static DEBUG flag is true, as it is set here.
 */
package com.galmeto.children.internet.http;

/**
 * 服务器地址
 */
public enum ServerConfig {

    HTTP_SERVER("http://10.0.3.56:9090/talkee/entrance?parameter=", ""),
    H5_AD_URL("http://mobile.app.example/register#/index?channel=10015", "http://mobile.app.example/register#/index?channel=10015");
    static boolean DEBUG = true;
    public String debug;
    public String release;

    ServerConfig(String debug, String release) {
        this.debug = debug;
        this.release = release;
    }

    public String value() {
        return DEBUG ? debug : release;
    }

}
