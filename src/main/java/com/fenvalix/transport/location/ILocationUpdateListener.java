/*
 * Callbacks that receive a new position and, separately, its resolved address.
 */
package com.fenvalix.transport.location;

import android.location.Address;

public interface ILocationUpdateListener {

	void updateAddress(Address address);
	
	void updateLocation(LocationInfo locationInfo);
	
}
