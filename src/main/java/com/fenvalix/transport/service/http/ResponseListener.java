/*
 * Receives the parsed result of one request, on the Handler's thread when one was given, otherwise
 * on the sending thread.
 */
package com.fenvalix.transport.service.http;

public interface ResponseListener<T> {

	void onResponseReceived(T response);
	
}
