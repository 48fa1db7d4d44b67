/*
 * Selects a location as a temporary origin or destination, and stars a named location with a
 * dialog, which returns the resulting marked location.
 */
package com.fenvalix.transport.service;

import com.fenvalix.transport.domain.MarkedLocation;
import com.fenvalix.transport.gui.component.GenericDialog;
import com.fenvalix.transport.location.LocationInfo;

public interface ILocationMarkingService {

	public void selectTemporaryOriginLocation(LocationInfo locationInfo);

	public void selectTemporaryDestinationLocation(LocationInfo locationInfo);
	
	public MarkedLocation starLocation(String name, LocationInfo locationInfo, GenericDialog dialog);
	
}
