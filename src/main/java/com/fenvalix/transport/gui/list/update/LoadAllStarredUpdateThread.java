/*
 * Reads starred stations and saved marked locations from the database adapter and seeds the
 * station store with the marked locations. It merges both into one name-sorted list and publishes
 * that list to the list adapter as the starred list. It then starts a LoadAllStationsUpdateThread
 * with the same list, so the full station load runs on its own thread after the starred list is
 * shown.
 */
package com.fenvalix.transport.gui.list.update;

import com.fenvalix.transport.Transport;
import com.fenvalix.transport.domain.AbstractNamedLocation;
import com.fenvalix.transport.domain.MarkedLocation;
import com.fenvalix.transport.domain.Station;
import com.fenvalix.transport.gui.list.StationUptadeListAdapter;
import com.fenvalix.transport.storage.StationStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LoadAllStarredUpdateThread implements Runnable {

	private StationUptadeListAdapter listAdapter;

	private Transport context;

	private final StationStore stationStore;

	public LoadAllStarredUpdateThread(StationUptadeListAdapter listAdapter,
			Transport context, StationStore stationStore) {
		this.listAdapter = listAdapter;
		this.context = context;
		this.stationStore = stationStore;
	}

	public void run() {
		List<Station> starred = context.getDbAdapter().stationsFromCursor(context.getDbAdapter().listStationsStarred());
		List<MarkedLocation> starredLocations = context.getDbAdapter().locationsFromCursor(context.getDbAdapter().listLocations());
		// The store receives the marked locations before the full station load is started below.
		stationStore.setInitialMarkedLocations(starredLocations);
		List<AbstractNamedLocation> allStarred = new ArrayList<AbstractNamedLocation>();
		allStarred.addAll(starred);
		allStarred.addAll(starredLocations);
		// String.compareTo makes the order case-sensitive: uppercase sorts before lowercase, so
		// "Zoo" comes before "apple".
		Collections.sort(allStarred, new Comparator<AbstractNamedLocation>() {
			public int compare(AbstractNamedLocation abstractNamedLocation, AbstractNamedLocation abstractNamedLocation1) {
				return abstractNamedLocation.getName().compareTo(abstractNamedLocation1.getName());
			}
		});
		listAdapter.setStationStarred(allStarred);
		// The same list instance is passed on; the next thread uses its names to flag loaded
		// stations as starred.
		LoadAllStationsUpdateThread allThread = new LoadAllStationsUpdateThread(listAdapter, allStarred, context, stationStore);
		allThread.start();
	}
	
}
