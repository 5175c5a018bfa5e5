/*
 * Base for in-app messages that HttpMessageDump delivers instead of fetching: the request URL is
 * null, each response is a fresh AppMsgParser, and callbacks run on the UI thread.
 */
package com.galmeto.children.internet.http;

import com.galmeto.children.internet.http.parser.AppMsgParser;

/**
 * 应用内消息请求,由HttpMessageDump直接分发.
 */
public abstract class AppMsgReq extends HttpTask<AppMsgParser> {
    public AppMsgReq() {
    }
    
    public AppMsgReq(IHttpCallback<AppMsgParser> mHttpCallback) {
        super(mHttpCallback);
    }

    @Override
    public String getRequestUrl() {
        return null;
    }

    @Override
    public boolean callBackOnUIThread() {
        return true;
    }

    @Override
    public AppMsgParser getParser() {
        return new AppMsgParser();
    }
}
