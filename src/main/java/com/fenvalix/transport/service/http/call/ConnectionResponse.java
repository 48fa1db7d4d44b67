/*
 * Result of one journey search page: the parsed connection plus the absolute link to the following
 * page. The link is null when the page had no such link.
 */
package com.fenvalix.transport.service.http.call;

import com.fenvalix.transport.domain.Connection;

public class ConnectionResponse {
	
	private String nextUri;
	private Connection connection;
	
	public ConnectionResponse(Connection connection, String nextUri) {
		this.connection = connection;
		this.nextUri = nextUri;
		
	}

	public Connection getConnection() {
		return connection;
	}
	
	public String getNextUri() {
		return nextUri;
	}

}
