/*
 * A journey search whose responses are read by ConnectionResponseParser, which stamps each parsed
 * connection with the same time the request was built from.
 */
package com.fenvalix.transport.service.http.call;

import com.fenvalix.transport.domain.Station;

import java.util.Date;

public class ConnectionHttpCallProvider extends AbstractConnectionHttpCallProvider<ConnectionResponse> {

	
	public ConnectionHttpCallProvider(Station from, Station to, Date now, String city) {
		super(from, to, now, city);
	}


	@Override
	public IResponseParser<ConnectionResponse> getResponseParser() throws Exception {
		
		return new ConnectionResponseParser(getNow());
	}

}
