/*
 * Abstract location service that keeps its update listeners in a hash set, so adding the same
 * listener twice registers it only once.
 */
package com.fenvalix.transport.location;

import java.util.Collection;
import java.util.HashSet;

public abstract class AbstarctLocationService implements ILocationService {

	protected Collection<ILocationUpdateListener> locationListeners = new HashSet<ILocationUpdateListener>();
	
	@Override
	public void addListener(ILocationUpdateListener listener) {
		locationListeners.add(listener);
	}
	
	@Override
    public void removeListener(ILocationUpdateListener listener) {
		locationListeners.remove(listener);
	}
    
}
