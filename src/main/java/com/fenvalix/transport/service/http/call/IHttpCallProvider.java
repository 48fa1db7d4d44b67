/*
 * Pairs the request to send with the parser that understands its response, so HttpClient can send
 * and decode any call the same way.
 */
package com.fenvalix.transport.service.http.call;

import org.apache.http.client.methods.HttpUriRequest;

public interface IHttpCallProvider<T> {
	
	HttpUriRequest getRequest() throws Exception;
	
	IResponseParser<T> getResponseParser() throws Exception;
	
}
