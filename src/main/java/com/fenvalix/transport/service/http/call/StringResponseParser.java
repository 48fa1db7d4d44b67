/*
 * Adapts an HTTP response to a text parser: subclasses implement only parse(String), and
 * parse(HttpResponse) supplies the body to it.
 */
package com.fenvalix.transport.service.http.call;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Reads the response body as text, UTF-8 unless the response names its charset, and parses that.
 */
public abstract class StringResponseParser<T> implements IResponseParser<T> {

	public T parse(HttpResponse response) throws Exception {
		// Reading the entity consumes its stream, so the body can be parsed only once per
		// response.
		return parse(EntityUtils.toString(response.getEntity(), "UTF-8"));
	}

	public abstract T parse(String response) throws Exception;
}
