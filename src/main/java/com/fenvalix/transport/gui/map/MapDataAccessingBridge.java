package com.fenvalix.transport.gui.map;

import android.content.Context;
import android.content.Intent;

import com.fenvalix.transport.TransportMap;
import com.fenvalix.transport.domain.AbstractNamedLocation;
import com.fenvalix.transport.domain.Connection;
import com.fenvalix.transport.domain.Station;
import com.fenvalix.transport.location.ILocationService;
import com.fenvalix.transport.service.ILocationMarkingService;
import com.fenvalix.transport.storage.StationStore;

import java.util.Collection;
import java.util.LinkedList;

/**
 * Because MapView class in Google Maps API is nearly impossible to test on
 * device and android emulator, all of means of transporting the data to itself
 * from activities of the main application must disappear from code and be put
 * to singleton class. This singleton contains methods invoked before
 * MapActivity is created. For example lists of overlay providers, which must be
 * evaluated after MapActivity.onCreate is already invoked on to be created
 * concrete Overlays.
 */
public class MapDataAccessingBridge {

	/**
	 * Set by initializeBridge; each call replaces the previous instance and its providers.
	 */
	private static MapDataAccessingBridge instance;

	// state fields
	private boolean active = false;

	// input fields
	private Collection<Station> stationsToShow = new LinkedList<Station>();
	private Collection<IMapOverlayProvider> overlayProviders = new LinkedList<IMapOverlayProvider>();
	private final Context context;
	private final ILocationService locationService;
	private final ILocationMarkingService markingService;
	private final StationStore stationStore;
	
	private MapDataAccessingBridge(Context context,
			ILocationService locationService,
			ILocationMarkingService markingService, StationStore stationStore) {
		this.locationService = locationService;
		this.markingService = markingService;
		this.stationStore = stationStore;
		this.context = context;
	}

	/**
	 * Throws until initializeBridge has run.
	 */
	public static synchronized MapDataAccessingBridge getInstance() {
		if (instance == null) {
			throw new RuntimeException("Bridge not initialized");
		}
		return instance;
	}

	public static synchronized void initializeBridge(Context context,
			ILocationService locationService,
			ILocationMarkingService markingService, StationStore stationStore) {
		instance = new MapDataAccessingBridge(context, locationService,
				markingService, stationStore);
	}

	public ILocationService getLocationService() {
		return locationService;
	}

	public ILocationMarkingService getMarkingService() {
		return markingService;
	}

	/**
	 * Replaces all providers. Only the found stations are fitted into the view; the other stations
	 * are drawn without affecting it.
	 */
	public synchronized void showStations(
			Collection<AbstractNamedLocation> found,
			Collection<AbstractNamedLocation> stations) {
		overlayProviders.clear();
		overlayProviders.add(new ShowStations(context, found, true));
		overlayProviders.add(new ShowStations(context, stations, false));
		showMap();
	}

	/**
	 * Replaces all providers. The connection is fitted into the view; the other stations are only
	 * drawn.
	 */
	public synchronized void showConnection(Connection connection, Collection<AbstractNamedLocation> stations) {
		overlayProviders.clear();
		overlayProviders.add(new ShowConnection(context, stationStore, connection));
		overlayProviders.add(new ShowStations(context, stations, false));
		showMap();
	}	
	
	/**
	 * Returns the live list, not a copy. It is cleared and refilled by the next showStations or
	 * showConnection.
	 */
	public synchronized Collection<IMapOverlayProvider> getCurrentOverlayProvider() {
		return overlayProviders;
	}

	/**
	 * Called with the lock held; active is set before the map activity is started.
	 */
	private void showMap() {
		active = true;
		Intent intent = new Intent(context, TransportMap.class);
		context.startActivity(intent);
	}

	public synchronized boolean isActive() {
		return active;
	}
	
	public synchronized void setActive(boolean active) {
		this.active = active;
	}
}
