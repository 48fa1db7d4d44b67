/*
 * Maps four station-list domain classes to short string keys. getMapping returns the key for a
 * class, or null when the class is not registered.
 */
package com.fenvalix.transport.service;

import com.fenvalix.transport.domain.AlphaStations;
import com.fenvalix.transport.domain.FavouriteStations;
import com.fenvalix.transport.domain.FavouriteStationsTo;
import com.fenvalix.transport.domain.LocationStations;

import java.util.HashMap;
import java.util.Map;

public class ServiceMapping {

	/**
	 * Lookups use the exact class, so a subclass of a mapped class gets null.
	 */
	private Map<Class, String> map =  new HashMap<Class, String>();
	
	public ServiceMapping() {
		map.put(FavouriteStations.class, "freq");
		map.put(FavouriteStationsTo.class, "freqto");
		map.put(LocationStations.class, "loc");
		map.put(AlphaStations.class, "alpha");
	}
	
	public String getMapping(Class clazz) {
		return map.get(clazz);
	}
	
}
