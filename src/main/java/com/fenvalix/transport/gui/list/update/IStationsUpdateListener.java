/*
 * Declares a single no-argument callback method, stationsUpdated, for implementers to provide.
 */
package com.fenvalix.transport.gui.list.update;

public interface IStationsUpdateListener {
	
	public void stationsUpdated();
	
}
