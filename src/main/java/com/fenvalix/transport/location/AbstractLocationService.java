/*
 * Base location service that keeps update listeners in a copy-on-write set and caches the latest
 * location with the time it arrived. The constructor registers a private listener first, and this
 * set iterates in insertion order, so a subclass notifying the set updates the cache before any
 * listener added later. The cached value and its timestamp are read and written under one lock, so
 * readers see a matching pair.
 */
package com.fenvalix.transport.location;

import android.location.Address;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;

/*
 * Base service for location providing. It provides following features:
 * - Last position caching
 * - Ensures last position will be cached first (using update listener)
 */
public abstract class AbstractLocationService implements ILocationService {

	private Object LOCK = new Object();
	
	/**
	 * Copy-on-write, so a listener can be added or removed while another thread is iterating the
	 * set to notify listeners.
	 */
	protected Collection<ILocationUpdateListener> locationListeners = new CopyOnWriteArraySet<ILocationUpdateListener>();
	private LocationInfo lastKnownInfo = null;

	/**
	 * -1 means no location has been received yet; it is stamped with the current time whenever the
	 * internal listener gets a location.
	 */
	protected long lastUpdate = -1;
		
	protected AbstractLocationService() {
		addListener(new UpdateListener());
	}	
	
	@Override
	public void addListener(ILocationUpdateListener listener) {
		locationListeners.add(listener);
	}
	
	@Override
    public void removeListener(ILocationUpdateListener listener) {
		locationListeners.remove(listener);
	}
	
	@Override
	public LocationInfo getLastKnownLocationInfo() {
		synchronized (LOCK) {
			return lastKnownInfo;
		}
	}

	public long getLastUpdate() {
		synchronized (LOCK) {
			return lastUpdate;
		}
	}

	private class UpdateListener implements ILocationUpdateListener {

		@Override
		public void updateAddress(Address address) {
		}

		@Override
		public void updateLocation(LocationInfo locationInfo) {
			synchronized (LOCK) {
				// The timestamp and the location are set together inside the lock, so the time
				// always belongs to the cached location.
				lastUpdate = System.currentTimeMillis();
				lastKnownInfo = locationInfo;
			}
		}
		
	}

    
}
