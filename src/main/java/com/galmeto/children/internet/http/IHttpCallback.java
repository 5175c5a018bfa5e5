/*
 * Response callback; HttpMessageDump catches and logs anything it throws.
 */
package com.galmeto.children.internet.http;

import com.galmeto.children.internet.http.parser.Parser;

/**
 * 回调接口：用来统一回调规则形式
 */
public interface IHttpCallback<T extends Parser> {
	public void onResponse(T res) throws Exception;
}
