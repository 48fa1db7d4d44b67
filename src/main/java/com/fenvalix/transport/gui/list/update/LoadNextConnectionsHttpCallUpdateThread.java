/*
 * Handles one page of further connections. A connection with a non-negative arrival is added under
 * findId. When the response has a non-empty next URI and this page's number is below
 * nextConnectionLimit, it schedules and counts a request for the next page, numbered one higher.
 * The search time now is carried unchanged through the chain.
 */
package com.fenvalix.transport.gui.list.update;

import com.fenvalix.transport.gui.list.ConnectionUpdateListAdapter;
import com.fenvalix.transport.service.http.call.ConnectionResponse;
import com.fenvalix.transport.service.http.call.NextConnectionHttpCallProvider;
import com.fenvalix.transport.service.thread.ThreadService;

import java.util.Date;

public class LoadNextConnectionsHttpCallUpdateThread extends AbstractHttpCallUpdateThread<ConnectionResponse> {

	private boolean useProxy;

	private ConnectionUpdateListAdapter listAdapter;

	private NextConnectionHttpCallProvider callProvider;

	private int nextConnectionLimit;

	private Date now;

	private int findId;

	public LoadNextConnectionsHttpCallUpdateThread(ConnectionUpdateListAdapter listAdapter, NextConnectionHttpCallProvider callProvider,
			int nextConnectionLimit, Date now, int findId, boolean useProxy) {

		super(callProvider, useProxy);
		this.useProxy = useProxy;
		this.listAdapter = listAdapter;
		this.callProvider = callProvider;
		this.nextConnectionLimit = nextConnectionLimit;
		this.now = now;
		this.findId = findId;
	}

	@Override
	public void processResponse(ConnectionResponse response) {
		if (response.getConnection() != null) {
			if (response.getConnection().getArrival() > -1) {
				listAdapter.addConnection(response.getConnection(), findId);
			}

		}
		// With nextConnectionLimit 3, page 1 schedules 2, page 2 schedules 3, and page 3 stops (3
		// < 3 fails); with a limit of 0 or 1, page 1 is the last.
		if (response.getNextUri() != null && !response.getNextUri().equals("") && callProvider.getNumber() < nextConnectionLimit) {
			ThreadService.getInstance().scheduleForExecution(
					new LoadNextConnectionsHttpCallUpdateThread(listAdapter, new NextConnectionHttpCallProvider(response
							.getNextUri(), callProvider.getNumber() + 1, now), nextConnectionLimit, now, findId, useProxy));
			listAdapter.incSearches();
		}
	}
	
	@Override
	public void done() {
		// Runs once per run from the base class's finally, matching the incSearches made when this
		// page was scheduled.
		listAdapter.incSearchesDone();
	}

}
