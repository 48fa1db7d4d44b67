package com.fenvalix.transport.domain;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LocationStations {
	
	private List<Station> list;

	/**
	 * Sorts the held list in place and returns that same instance. All stations compare equal, so
	 * the stable sort keeps the order they were held in.
	 */
	public List<Station> getStations() {
		
		Collections.sort(list,new Comparator<Station>() {

			@Override
			public int compare(Station object1, Station object2) {
				return 0;
			}
		});
		
		return list;
	}	

	
}
