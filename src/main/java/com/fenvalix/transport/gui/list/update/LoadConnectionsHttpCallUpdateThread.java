/*
 * Handles the first response of a connection search. A connection with a non-negative arrival is
 * added to the adapter under findId, and follow-up work is scheduled on the thread service. The
 * follow-up either reruns the search with the response's znc value or starts next-page requests as
 * number 1, bounded by nextConnectionLimit. Each scheduled follow-up increments the adapter's
 * search counter, and each finished run increments its done counter.
 */
package com.fenvalix.transport.gui.list.update;

import com.fenvalix.common.logging.Logger;
import com.fenvalix.transport.gui.list.ConnectionUpdateListAdapter;
import com.fenvalix.transport.service.http.call.ConnectionHttpCallProvider;
import com.fenvalix.transport.service.http.call.ConnectionResponse;
import com.fenvalix.transport.service.http.call.NextConnectionHttpCallProvider;
import com.fenvalix.transport.service.thread.ThreadService;

public class LoadConnectionsHttpCallUpdateThread extends
		AbstractHttpCallUpdateThread<ConnectionResponse> {

	/**
	 * Kept only to build follow-up requests with the same proxy choice.
	 */
	private boolean useProxy;

	private ConnectionUpdateListAdapter listAdapter;

	private int nextConnectionLimit;

	private ConnectionHttpCallProvider callProvider;

	private int findId;

	public LoadConnectionsHttpCallUpdateThread(
			ConnectionUpdateListAdapter listAdapter,
			ConnectionHttpCallProvider callProvider, int nextConnectionLimit, int findId,
			boolean useProxy) {

		super(callProvider, useProxy);
		this.useProxy = useProxy;
		this.listAdapter = listAdapter;
		this.nextConnectionLimit = nextConnectionLimit;
		this.callProvider = callProvider;
		this.findId = findId;
	}

	@Override
	public void processResponse(ConnectionResponse response) {
		Logger.logDebug("LoadConnectionsHttpCallUpdateThread " + response.getConnection());
		if (response.getConnection() != null) {
			if (response.getConnection().getArrival() > -1) {
				listAdapter.addConnection(response.getConnection(), findId);
			}
			// The first response carrying a znc repeats the search with that value, counted like
			// every scheduled search; returning skips the next-page link of this response.
			if (response.getConnection().getZnc() != null && callProvider.getZnc() == null) {
				// The shared provider now holds a znc, so the rerun's response fails the null
				// check and cannot trigger another rerun.
				callProvider.setZnc(response.getConnection().getZnc());
				ThreadService.getInstance().scheduleForExecution(new LoadConnectionsHttpCallUpdateThread(listAdapter, callProvider, nextConnectionLimit, findId, useProxy));
				listAdapter.incSearches();
				return;
			}
		}
		if (response.getNextUri() != null && !response.getNextUri().equals("")) {
			// The next-page chain starts at number 1 and carries this provider's time unchanged,
			// so every page searches from the same moment.
			ThreadService.getInstance().scheduleForExecution(
					new LoadNextConnectionsHttpCallUpdateThread(listAdapter,
							new NextConnectionHttpCallProvider(response
									.getNextUri(), 1, callProvider
									.getNow()), nextConnectionLimit,
									callProvider.getNow(), findId, useProxy));
			listAdapter.incSearches();

		}
	}
	
	@Override
	public void done() {
		// Called from run's finally once per run, pairing with the incSearches made when this run
		// was scheduled.
		listAdapter.incSearchesDone();
	}
}
