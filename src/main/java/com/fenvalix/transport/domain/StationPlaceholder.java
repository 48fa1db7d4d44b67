/*
 * Stands in for a station known only by name, and on first need asks the StationStore for the real
 * station of that name and forwards starred, coordinate and distance calls to it. Until a station
 * is found, each such call retries the lookup and falls back to the placeholder's own starred
 * flag, zero coordinates and a distance of 1E13, while coordinate setters are ignored.
 */
package com.fenvalix.transport.domain;

import com.fenvalix.common.logging.Logger;
import com.fenvalix.transport.storage.StationStore;

public class StationPlaceholder extends Station {

	private Station delegate = null;

    private final StationStore stationStore;
	
	public StationPlaceholder(StationStore stationStore, String name) {
		super(name);
		if (stationStore == null) {
			Logger.logSevere(new Exception("FATAL ERROR, NULL stationStore being set to station placeholder"));		
		}
        this.stationStore = stationStore;
	}
	
	public StationPlaceholder(StationStore stationStore, String name, boolean starred) {
		super(name, starred);
		if (stationStore == null) {
			Logger.logSevere(new Exception("FATAL ERROR, NULL stationStore being set to station placeholder"));		
		}
        this.stationStore = stationStore;

	}
	
	@Override
	public String getKey() {
		return super.getKey();
	}

	@Override
	public void invertStarred() {
		ensureDelegateSet();
		if (delegate != null) {
			delegate.invertStarred();
		} else {
			super.invertStarred();
		}
	}

	@Override
	public boolean isStarred() {
		synchronized (this) {
			if (delegate != null) {
				return delegate.isStarred();
			}
		} 
			
		return super.isStarred();
		
	}

	@Override
	public void setStarred(boolean starred) {
		ensureDelegateSet();
		if (delegate != null) {
			delegate.setStarred(starred);
		} else {
			super.setStarred(starred);
		}
	}

	@Override
	public double getDistance(AbstractLocation from) {
		ensureDelegateSet();
		return delegate != null ? delegate.getDistance(from) : 1E13f;
	}

	@Override
	public double getLat() {
		ensureDelegateSet();
		return delegate != null ? delegate.getLat() : 0d;
	}

	@Override
	public double getLon() {
		ensureDelegateSet();
		return delegate != null ? delegate.getLon() : 0d;
	}

	@Override
	public void setLat(double lat) {
		ensureDelegateSet();
		if (delegate != null) {
			delegate.setLat(lat);
		} 
	}

	@Override
	public void setLon(double lon) {
		ensureDelegateSet();
		if (delegate != null) {
			delegate.setLon(lon);
		} 
	}

	/**
	 * Synchronized so concurrent callers run one lookup at a time and a found delegate is set
	 * once; a null result leaves delegate null for the next call to retry.
	 */
	private synchronized void ensureDelegateSet() {
		if (delegate == null) {
			if (stationStore != null) {
				delegate = stationStore.getStationByNameWithWait(getName());
			} else {
				Logger.logSevere("FATAL ERROR, NULL stationStore in station placeholder");
			}
		}
	}
}
