/*
 * Asks the station store for stations around a given position, bounded by AROUND_COUNT and
 * AROUND_KM_LIMIT. For each station whose line data is missing or short, it schedules a line
 * request on the thread service. It then publishes the list to the adapter as the nearby list,
 * with the current-location entry at the front.
 */
package com.fenvalix.transport.gui.list.update;

import com.fenvalix.common.logging.Logger;
import com.fenvalix.transport.Transport;
import com.fenvalix.transport.domain.LineHolder;
import com.fenvalix.transport.domain.Station;
import com.fenvalix.transport.gui.list.StationUptadeListAdapter;
import com.fenvalix.transport.location.LocationInfo;
import com.fenvalix.transport.service.http.call.LineHttpCallProvider;
import com.fenvalix.transport.service.thread.ThreadService;

import java.util.Date;
import java.util.List;

public class LoadAroundUpdateThread implements Runnable {

	private Transport context;

	private StationUptadeListAdapter listAdapter;

	private LocationInfo locationInfo;

	public LoadAroundUpdateThread(StationUptadeListAdapter listAdapter, Transport context, LocationInfo locationInfo) {
		this.context = context;
		this.listAdapter = listAdapter;
		this.locationInfo = locationInfo;
	}

	public void run() {

		try {

			double lat = locationInfo.getLat();
			double lon = locationInfo.getLon();

			List<Station> around = context.getStationStore().getStationsAround(
					Transport.AROUND_COUNT, Transport.AROUND_KM_LIMIT, lat,
					lon);
			
			for (Station station : around) {
				LineHolder lineHolder = listAdapter.getLineHolder(station);
				// Stations already holding 6 or more lines are skipped; a holder with 5 lines, no
				// lines, or no holder at all is fetched again.
				if (lineHolder != null && lineHolder.hasLine() && lineHolder.size() >= 6) continue;
				// Each request gets the current time and the current city alias, captured per
				// station.
				Date date = new Date();
				String alias = context.getCurrentCity().getAlias();
				LineHttpCallProvider callProvider = new LineHttpCallProvider(station, date, alias);
				LoadLinesHttpCallUpdateThread updateThread = new LoadLinesHttpCallUpdateThread(listAdapter, callProvider, Transport.isUseProxy());
				ThreadService.getInstance().scheduleForExecution(updateThread);
			}
			
			// Inserted only after the request loop, so the current-location entry is never
			// requested; the store's list needs to be modifiable.
			around.add(0, Transport.STATION_CURRENT_LOCATION);
			listAdapter.setStationAround(around);
		} catch (Exception e) {
			Logger.logSevere(e);
		}
	}
}
