/*
 * Holds a listener and its matching parser. Once the sender has stored the HTTP response through
 * setResponse, run parses it and passes the result to the listener, logging any Throwable from
 * either step instead of rethrowing it.
 */
package com.fenvalix.transport.service.http;

import com.fenvalix.common.logging.Logger;
import com.fenvalix.transport.service.http.call.IResponseParser;

import org.apache.http.HttpResponse;

public class CallbackWrapper<T> implements Runnable {

	private ResponseListener<T> callbackActivity;
	private IResponseParser<T> parser;
	private HttpResponse response;
	
	public CallbackWrapper(ResponseListener<T> callbackActivity, IResponseParser<T> parser) {
		this.callbackActivity = callbackActivity;
		this.parser = parser;
	}
	
	@Override
	public void run() {
		try {
			// setResponse must have been called first; if parse throws, the listener is not
			// called.
			callbackActivity.onResponseReceived(parser.parse(response));
		}
		catch (Throwable e) {
			Logger.logSevere(e);
		}
	}

	public void setResponse(HttpResponse response) {
		this.response = response;
	}

}
