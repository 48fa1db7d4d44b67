/*
 * Parses the XML resource named after the current scope and turns each "s" element into a Station.
 * Each station is registered in the StationStore and pushed to the list adapter in batches of 100.
 * After parsing, it flushes the last batch and tells the store that all stations are loaded. It
 * then schedules a nearby-stations refresh when a last known location exists and starts the
 * favourites sorter. Any exception is logged and ends the run.
 */
package com.fenvalix.transport.gui.list.update;

import android.content.res.XmlResourceParser;

import com.fenvalix.common.logging.Logger;
import com.fenvalix.transport.Transport;
import com.fenvalix.transport.domain.AbstractNamedLocation;
import com.fenvalix.transport.domain.Station;
import com.fenvalix.transport.gui.list.StationUptadeListAdapter;
import com.fenvalix.transport.service.thread.ThreadService;
import com.fenvalix.transport.storage.StationStore;

import org.xmlpull.v1.XmlPullParser;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class LoadAllStationsUpdateThread extends Thread {

	private StationUptadeListAdapter listAdapter;

	private Transport context;

	private final StationStore stationStore;

	private Collection<AbstractNamedLocation> starred;

	public LoadAllStationsUpdateThread(StationUptadeListAdapter listAdapter,
			Collection<AbstractNamedLocation> starred, Transport context, StationStore stationStore) {
		this.listAdapter = listAdapter;
		this.context = context;
		this.stationStore = stationStore;
		this.starred = starred;
		setPriority(Thread.MIN_PRIORITY);
	}

	public void run() {

		try {
			Logger.logDebug("Loading data...");

			// Starred entries are matched to stations by name only, so a HashSet gives
			// constant-time lookups while parsing.
			Collection<String> starredNames = new HashSet<String>();
			for (AbstractNamedLocation s : starred) {
				starredNames.add(s.getName());
			}
			
			long start = System.currentTimeMillis();
			// getIdentifier returns 0 when no resource matches; getXml(0) then throws, and the
			// outer catch logs it.
			int resID = context.getResources().getIdentifier(
					"com.fenvalix.transport:xml/" + context.getCurrentScope(),
					null, null);
			XmlResourceParser parser = context.getResources().getXml(resID);
			// Steps past the initial document event before the loop starts reading event types.
			parser.next();
			int counter = 0;
			int eventType = parser.getEventType();

			List<Station> stationBuffer = new LinkedList<Station>();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					// Attribute 0 is taken as the name by position; an "s" element without
					// attributes is skipped.
					if (parser.getName().equals("s") && parser.getAttributeCount() > 0) {
						Station currentStation = new Station(parser.getAttributeValue(0));

						// Attributes 1 and 2 are read as latitude and longitude and need to be
						// present and non-empty. A parse failure is swallowed; if latitude parses
						// but longitude does not, latitude stays set.
						if (parser.getAttributeCount() > 2
								&& parser.getAttributeValue(1) != null
								&& !parser.getAttributeValue(1).equals("")
								&& parser.getAttributeValue(2) != null
								&& !parser.getAttributeValue(2).equals("")) {
							try {
								currentStation.setLat(Double.parseDouble(parser.getAttributeValue(1)));
								currentStation.setLon(Double.parseDouble(parser.getAttributeValue(2)));
							} catch (NumberFormatException e) {
							}
						}
						
						if (starredNames.contains(currentStation.getName())) {
							currentStation.setStarred(true);
						}
						
						stationStore.addStation(currentStation);
						counter++;
								
						stationBuffer.add(currentStation);
						// A fresh list replaces the buffer instead of clearing it, so the batch
						// just handed to the adapter is not changed afterwards.
						if (counter == 100) {
							counter = 0;
							listAdapter.setStationAll(stationBuffer);
							stationBuffer = new LinkedList<Station>();
						}
						
					}
				}
				eventType = parser.next();
			}
			parser.close();
			// Sends the remainder, which can be empty: with exactly 200 stations both batches were
			// already sent and this one is empty.
			listAdapter.setStationAll(stationBuffer);
			stationStore.notifyAllStationsLoaded();
			Logger.logDebug("Data loaded... in "
					+ (System.currentTimeMillis() - start) / 1000 + "s");
			if (context.getLocationService().getLastKnownLocationInfo() != null) {
				LoadAroundUpdateThread thread = new LoadAroundUpdateThread(listAdapter, context,
						context.getLocationService().getLastKnownLocationInfo());
				ThreadService.getInstance().scheduleForExecution(thread);
			}
			SortFavoritesUpdateThread sortFavoritesUpdateThread = new SortFavoritesUpdateThread(context, listAdapter, context.getLocationService());
			sortFavoritesUpdateThread.start();
		} catch (Exception e) {
			Logger.logSevere(e);
		}
	}
}
