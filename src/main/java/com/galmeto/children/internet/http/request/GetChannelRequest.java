/*
 * The HTTP task for the channel list. It supplies a fixed address with channel=108 in its query, a
 * new GetChannelParser each time getParser is called, and the HTTP_GET_CHANNEL task type, and it
 * passes the callback on to HttpTask.
 */
package com.galmeto.children.internet.http.request;

import com.galmeto.children.internet.http.HttpTask;
import com.galmeto.children.internet.http.IHttpCallback;
import com.galmeto.children.internet.http.TaskType;
import com.galmeto.children.internet.http.parser.GetChannelParser;

public class GetChannelRequest extends HttpTask<GetChannelParser> {

	public GetChannelRequest(IHttpCallback<GetChannelParser> callBack) {
		super(callBack);
	}

	@Override
	public String getRequestUrl() {
		return "http://api.children.example:8080/meShow/external/cataList?channel=108";
	}

	@Override
	public GetChannelParser getParser() {
		return new GetChannelParser();
	}

	@Override
	public int getType() {
		return TaskType.HTTP_GET_CHANNEL;
	}

}
