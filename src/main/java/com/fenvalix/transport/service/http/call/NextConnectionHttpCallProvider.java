/*
 * Fetches a follow-up page from an already absolute URL, such as one from
 * ConnectionResponse.getNextUri, and parses it with ConnectionResponseParser, using the given time
 * as the load date. number is only stored and returned by getNumber and does not affect the
 * request.
 */
package com.fenvalix.transport.service.http.call;

import java.util.Date;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class NextConnectionHttpCallProvider implements IHttpCallProvider<ConnectionResponse> {

	private String url;
	private int number;
	private Date now;
	
	public NextConnectionHttpCallProvider(String url, int number, Date now) {
		this.url = url;
		this.number = number;
		this.now = now;
	}
	
	public int getNumber() {
		return number;
	}

	@Override
	public HttpUriRequest getRequest() throws Exception {
		
		// The URL is passed to HttpGet unchanged, so it must already be a complete, encoded URI;
		// HttpGet throws IllegalArgumentException for a malformed one.
		return new HttpGet(url);
	}

	@Override
	public IResponseParser<ConnectionResponse> getResponseParser() throws Exception {
		return new ConnectionResponseParser(now);
	}

}
