package com.fenvalix.transport.domain;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LocationStations {
	
	private List<Station> list;

	/**
	 * Sorts the held list in place and returns that same instance.
	 */
	public List<Station> getStations() {
		
		Collections.sort(list,new Comparator<Station>() {

			@Override
			public int compare(Station object1, Station object2) {
				return -1;
			}
		});
		
		return list;
	}	

	
}
