/*
 * Fetches the lines for one station and stores them in the list adapter as a LineHolder, keyed by
 * the provider's from station. When the answer is a single line carrying a znc and the provider
 * has none yet, it sets that znc and reschedules itself to repeat the request instead of storing
 * the answer.
 */
package com.fenvalix.transport.gui.list.update;

import com.fenvalix.transport.domain.Line;
import com.fenvalix.transport.domain.LineHolder;
import com.fenvalix.transport.gui.list.StationUptadeListAdapter;
import com.fenvalix.transport.service.http.call.LineHttpCallProvider;
import com.fenvalix.transport.service.thread.ThreadService;

import java.util.List;

public class LoadLinesHttpCallUpdateThread extends
		AbstractHttpCallUpdateThread<List<Line>> {

	private StationUptadeListAdapter listAdapter;

	private LineHttpCallProvider callProvider;
	
	public LoadLinesHttpCallUpdateThread(StationUptadeListAdapter listAdapter,
			LineHttpCallProvider callProvider, boolean useProxy) {
		super(callProvider, useProxy);
		this.listAdapter = listAdapter;
		this.callProvider = callProvider;
	}

	@Override
	public void processResponse(List<Line> response) {
		if (callProvider.getZnc() == null && response.size() == 1 && response.get(0).getZnc() != null) {
			callProvider.setZnc(response.get(0).getZnc());
			// The same instance runs again; its provider now has a znc, so the second response
			// always takes the storing branch.
			ThreadService.getInstance().scheduleForExecution(this);
		} else {
			listAdapter.addLine(callProvider.getFrom(), new LineHolder(response));
		}
	}
}
