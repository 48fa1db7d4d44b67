package com.fenvalix.transport.location;

/**
 * Location provider contract. pause and resume bracket listener registration, and
 * getLastKnownLocationInfo may return null before the first update.
 */
public interface ILocationService {

	/*
	 * Pauses location service, releasin all listeners
	 */
	void pause();
	
	/*
	 * Resumes location service, initializing all listeners and start monitoring again
	 */
	void resume();
	
	/*
	 * Registers all required listener
	 */
	void registerListeners();
	
	/**
	 * Adds location update listener
	 * 
	 * @param listener
	 */
	void addListener(ILocationUpdateListener listener);
    
	/**
	 * Removes location update listener
	 * 
	 * @param listener
	 */
	void removeListener(ILocationUpdateListener listener);
	
	/**
	 * 
	 * Returns last known location
	 * 
	 * @return
	 */
	LocationInfo getLastKnownLocationInfo();
	
}
