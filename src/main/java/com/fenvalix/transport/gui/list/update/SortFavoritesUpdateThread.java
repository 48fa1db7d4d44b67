/*
 * Background loop that reorders the starred list using likelihoods from the location suggestion
 * service. It builds one order for departure and one for destination and hands both to the list
 * adapter. Destination likelihoods depend on the adapter's current from selection. When the best
 * destination has a positive likelihood and the user has not picked one, the top entry is
 * scheduled as the selection. Each pass then waits up to five minutes, can be woken early by a
 * FROM selection, and calls suspendIfRequired. Interruption ends the loop and unregisters both
 * listeners added in the constructor.
 */
package com.fenvalix.transport.gui.list.update;

import android.location.Address;

import com.fenvalix.common.logging.Logger;
import com.fenvalix.transport.Transport;
import com.fenvalix.transport.domain.AbstractLocation;
import com.fenvalix.transport.domain.AbstractNamedLocation;
import com.fenvalix.transport.favorites.ILocationSuggestionService;
import com.fenvalix.transport.gui.list.StationUptadeListAdapter;
import com.fenvalix.transport.location.ILocationService;
import com.fenvalix.transport.location.ILocationUpdateListener;
import com.fenvalix.transport.location.LocationInfo;
import com.fenvalix.transport.service.thread.SuspendableThread;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SortFavoritesUpdateThread extends SuspendableThread {

	private Transport context;
	private StationUptadeListAdapter listAdapter;
	private ILocationService locationService;
	private StationUptadeListAdapter.SelectionListener selectionListener;
	private ILocationUpdateListener locationListener;

	public SortFavoritesUpdateThread(Transport context, StationUptadeListAdapter listAdapter, ILocationService locationService) {
		super("Favorites sorter");
		this.context = context;
		this.listAdapter = listAdapter;
		this.locationService = locationService;
		setPriority(Thread.MIN_PRIORITY);
		// Registered with the location service and removed again on interruption; both callbacks
		// are empty, so location changes do not wake the loop.
		this.locationListener = new ILocationUpdateListener() {
			public void updateAddress(Address addresses) {
			}

			public void updateLocation(LocationInfo locationInfo) {
			}
		};
		locationService.addListener(locationListener);
		// Only a FROM selection wakes the loop, because the destination ordering depends on the
		// from selection; the monitor must be held for notifyAll, or it throws
		// IllegalMonitorStateException.
		this.selectionListener = new StationUptadeListAdapter.SelectionListener() {
			public void onSelection(AbstractNamedLocation selectedLocation, StationUptadeListAdapter.Mode selectionMode) {
				if (selectionMode == StationUptadeListAdapter.Mode.FROM) {
					synchronized (SortFavoritesUpdateThread.this) {
						SortFavoritesUpdateThread.this.notifyAll();
					}
				}
			}
		};
		listAdapter.addSelectionListener(selectionListener);
	}

	@Override
	public void doRun() throws InterruptedException {
		try {
			while (true) {
				LocationInfo locationInfo = locationService.getLastKnownLocationInfo();
				List<AbstractNamedLocation> unsortedStarredLocations = listAdapter.getStationsStarred();
				ILocationSuggestionService locationSuggestionService = context.getLocationSuggestionService();
				LinkedHashMap<AbstractLocation, Double> mostLikelyLocations = locationSuggestionService.getMostLikelyFromStations(locationInfo, new Date(), context.getTime());
				// Each sort copies the same unsorted list, so the two orderings are independent
				// and the adapter's list is not reordered in place.
				List<AbstractNamedLocation> sortedFromStarredLocations = sortListByLikelihood(unsortedStarredLocations, mostLikelyLocations);
				mostLikelyLocations = locationSuggestionService.getMostLikelyToStations(locationInfo, new Date(),
						context.getTime(), listAdapter.getFromSelection());
				List<AbstractNamedLocation> sortedToStarredLocations = sortListByLikelihood(unsortedStarredLocations, mostLikelyLocations);
				// By now mostLikelyLocations holds the destination map, so only destination
				// likelihood decides whether a TO selection is scheduled.
				if (getHighestLikelihood(mostLikelyLocations) > 0 && !listAdapter.isToSelectedByUser() && !sortedToStarredLocations.isEmpty()) {
					listAdapter.scheduleSetSelection(sortedToStarredLocations.iterator().next(), StationUptadeListAdapter.Mode.TO);
				}
				listAdapter.setSortedStationStarredFrom(sortedFromStarredLocations, sortedToStarredLocations);
				synchronized (this) {
					// Waits 300,000 ms (five minutes) and releases the monitor meanwhile, letting
					// the selection listener's notifyAll end the wait early; any wakeup just
					// starts another pass.
					wait(1000 * 60 * 5);
				}
				suspendIfRequired();
			}
		} catch (InterruptedException e) {
			// Interruption during the wait or suspension ends the loop here, after which the
			// constructor's two listeners are unregistered.
			Logger.logDebug("Terminating favorites sorting thread -> was interrupted");
			listAdapter.removeSelectionListener(selectionListener);
			locationService.removeListener(locationListener);
		}
	}

	/**
	 * Treats the first entry in insertion order as the highest, returning 0 for an empty map.
	 */
	private double getHighestLikelihood(LinkedHashMap<AbstractLocation, Double> likelihoods) {
		return likelihoods.isEmpty() ? 0 : likelihoods.entrySet().iterator().next().getValue();
	}

	private List<AbstractNamedLocation> sortListByLikelihood(List<AbstractNamedLocation> unsortedList, final Map<AbstractLocation, Double> likelihoodMapping) {
		List<AbstractNamedLocation> sortedList = new LinkedList<AbstractNamedLocation>();
		sortedList.addAll(unsortedList);
		Collections.sort(sortedList, new Comparator<AbstractNamedLocation>() {
			public int compare(AbstractNamedLocation location1, AbstractNamedLocation location2) {
				Double locationLikelihood1 = likelihoodMapping.get(location1);
				Double locationLikelihood2 = likelihoodMapping.get(location2);
				if (locationLikelihood1 == null) {
					locationLikelihood1 = 0.0;
				}
				if (locationLikelihood2 == null) {
					locationLikelihood2 = 0.0;
				}
				// Sorts by descending likelihood, breaking ties by name. With A=0.7, C=0.7 and B
				// missing (treated as 0.0), the order is A, C, B.
				return locationLikelihood1.equals(locationLikelihood2) ? location1.getName().compareTo(location2.getName()) : -locationLikelihood1.compareTo(locationLikelihood2);
			}
		});
		return sortedList;
	}
}
