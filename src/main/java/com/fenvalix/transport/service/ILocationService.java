/*
 * Read-only view of a named place given by its latitude and longitude.
 */
package com.fenvalix.transport.service;

public interface ILocationService {

	double getLatitude();
	
	double getLongitude();
	
	String getName();
	
}
