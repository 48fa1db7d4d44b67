/*
 * Turns one HTTP response into the typed result handed to the ResponseListener.
 */
package com.fenvalix.transport.service.http.call;

import org.apache.http.HttpResponse;

public interface IResponseParser<T> {

	T parse(HttpResponse response) throws Exception;
	
}
