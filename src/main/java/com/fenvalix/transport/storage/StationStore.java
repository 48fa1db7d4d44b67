/*
 * Holds the loaded stations and user-marked locations in memory, each kept both as an ordered list
 * and as a map keyed by name, with every access synchronized on one private lock. Loading is
 * signalled in two steps: notifyAllStationsLoaded and setInitialMarkedLocations each set their
 * flag and wake threads blocked in the WithWait lookups, which otherwise wait on the same lock.
 * clear empties everything and resets both flags, so later lookups wait for a fresh load.
 */
package com.fenvalix.transport.storage;

import com.fenvalix.common.logging.Logger;
import com.fenvalix.common.util.math.GeoUtil;
import com.fenvalix.transport.Transport;
import com.fenvalix.transport.domain.Distance;
import com.fenvalix.transport.domain.MarkedLocation;
import com.fenvalix.transport.domain.Station;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Stores information about all stations.
 *
 */
public class StationStore {
	
	/**
	 * Stations are kept in insertion order for position and area lookups. The map beside the list
	 * holds the last station added under each name, while the list keeps duplicates.
	 */
	private final List<Station> stationsAll = new ArrayList<Station>();
	private final Map<String, Station> stationsAllMap = new HashMap<String, Station>();
	private final List<MarkedLocation> markedLocations = new ArrayList<MarkedLocation>();
    private final Map<String, MarkedLocation> markedLocationsByName = new HashMap<String, MarkedLocation>();

    private final Object LOCK = new Object();
    /**
     * Guarded by LOCK. The waiting lookups loop on these flags, so they go on only once the
     * matching load step has set them.
     */
    private boolean allStationsLoaded = false;
    private boolean allLocationsLoaded = false;

	public void addStation(Station station){
        synchronized (LOCK) {
            stationsAll.add(station);
            stationsAllMap.put(station.getName(), station);
        }
	}
	
	public void setInitialMarkedLocations(Collection<MarkedLocation> locations){
        synchronized (LOCK){
            for (MarkedLocation loc : locations) {
                addMarkedLocation(loc);
            }
            allLocationsLoaded = true;
            // Wakes all threads waiting on LOCK, including those waiting for stations, and each
            // re-checks its own flag.
            LOCK.notifyAll();
        }
	}

    public void addMarkedLocation(MarkedLocation location) {
        synchronized (LOCK){
            markedLocations.add(location);
            markedLocationsByName.put(location.getName(), location);
        }
    }

    /**
     * Removes the first list entry equal to the location and whatever is mapped under its name,
     * even if that is a different object.
     */
    public void removeMarkedLocation(MarkedLocation location) {
        synchronized (LOCK) {
            markedLocations.remove(location);
            markedLocationsByName.remove(location.getName());
        }
    }

    public void notifyAllStationsLoaded() {
        synchronized (LOCK) {
            allStationsLoaded = true;
            LOCK.notifyAll();
        }
    }

    public Map<String, Station> getStationsAllMap() {
        synchronized(LOCK) {
            return Collections.unmodifiableMap(stationsAllMap);
        }
    }

    public Station getStationAtPos(int pos) {
        synchronized(LOCK) {
            return stationsAll.get(pos);
        }

    }

	/**
	 * The read-only wrapper is backed by the live list, so later adds and clear show through it.
	 */
	public List<Station> getStationsAll() {
		synchronized(LOCK) {
			return Collections.unmodifiableList(stationsAll);
		}
	}

	public List<Station> getStationsAround(int limit, double radius, double lat, double lon) {
        synchronized(LOCK) {
	
		// first loose bounding box to get faster search
		List<Station> sourceSet = getStationsAll();
		// The box test rejects most stations before the distance call. Its bounds are strict, so a
		// station exactly on an edge is dropped even if it lies within the radius.
		double minLat = lat -  Transport.LOCATION_SQUARE_LAT;
		double maxLat = lat +  Transport.LOCATION_SQUARE_LAT;
		double maxLon = lon +  Transport.LOCATION_SQUARE_LON;
		double minLon = lon -  Transport.LOCATION_SQUARE_LON;	
			
		TreeSet<Distance> distances = new TreeSet<Distance>();
		
		for(Station station: sourceSet) {
			if (station.getLat() > minLat && station.getLat() < maxLat && station.getLon() > minLon && station.getLon() < maxLon) {
				
				double distance = GeoUtil.distance(station.getLat(), station.getLon(), lat, lon, 'K');
				// The comparison is inclusive, so a station exactly at the radius is kept.
				if (distance <= radius){
					distances.add(new Distance(station , distance));
				}
			}
			
		}
		// i counts the distinct stations added. The check runs after the add, so a limit of zero
		// or less still returns one station when any is in range.
		int i = 0;
		List<Station> result = new ArrayList<Station>();
		for(Distance distance: distances ) {
			if (!result.contains(distance.getStation())) {
				i++;
				result.add(distance.getStation());
			}
			if (i >= limit) break;
		}
		return result;
        }
	}
	
	/**
	 * Maps each listed variant carrying a " - " letter suffix to the name without it; any other
	 * name is returned unchanged.
	 */
	private String nameTranslation(String name) {
		if (name.equals("Florenc - B") || name.equals("Florenc - C")) {
			return "Florenc";
		} else 
		if (name.equals("Muzeum - C") || name.equals("Muzeum - A")) {
			return "Muzeum";
		} else 
		if (name.equals("Můstek - A") || name.equals("Můstek - B")) {
			return "Můstek";
		}
		return name;
	}
	
	/**
	 * An interrupt ends the wait and null is returned, with the thread's interrupt flag set again.
	 */
	public Station getStationByNameWithWait(String metroName) {
		// The lookup uses the translated name, so a suffixed variant finds the station stored
		// under the base name. An unknown name yields null from the map.
		final String metroNameFinal = nameTranslation(metroName);
        synchronized (LOCK) {
            while (!allStationsLoaded) {
                try {
                    LOCK.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    Logger.logDebug("Station with name '" + metroNameFinal + "' not found!");
                    return null;
                }
            }
            return stationsAllMap.get(metroNameFinal);
        }
	}

    public void waitForStationLoaded() {
        synchronized (LOCK) {
            while (!allStationsLoaded) {
                try {
                    LOCK.wait();
                } catch (InterruptedException e) {
                    // An interrupt is absorbed here: Thread.interrupted clears the flag and the
                    // loop waits again, so this returns only once stations are loaded.
                    Thread.interrupted();
                }
            }
        }
    }
	
	/**
	 * Waits for setInitialMarkedLocations, not for stations. Returns null if interrupted, with the
	 * thread's interrupt flag set again.
	 */
	public MarkedLocation getMarkedLocationByNameWithWait(String locationName) {
        synchronized (LOCK) {
            while (!allLocationsLoaded) {
                try {
                    LOCK.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
            return markedLocationsByName.get(locationName);
        }
	}

    public void clear() {
        synchronized (LOCK) {
            stationsAll.clear();
            stationsAllMap.clear();
            markedLocations.clear();
            markedLocationsByName.clear();
            // Resetting the flags makes later WithWait calls block until the next load signals
            // again.
            allLocationsLoaded = false;
            allStationsLoaded = false;
        }
    }
}
