/*
 * Test location service that waits two seconds and then emits a random point inside a fixed
 * latitude and longitude box every 30 seconds. It reverse-geocodes each point and passes the
 * position and the address to every registered listener. When geocoding finds nothing or fails,
 * listeners get a placeholder address that reads "Unknown Address". Registering only does nothing,
 * and pause and resume only print, so the update thread keeps looping.
 */
package com.fenvalix.transport.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.fenvalix.common.logging.Logger;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class MockLocationService extends AbstractLocationService  {

	private Context context;
	private Geocoder geocoder;
    private static final Random RANDOM = new Random ();

    
    public MockLocationService(Context context) {
    	UpdateThread thread = new UpdateThread();
    	thread.start();
    	this.context = context;
    	this.geocoder = new Geocoder(context, new Locale("cs"));
    	
    }
    
    private class UpdateThread extends Thread {
    	@Override
    	public void run() {
    		try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
    		while (true) {
    			updateListeners();
    			try {
					Thread.sleep(30000);
					// After each sleep, the free, maximum and total heap sizes are printed along
					// with the current time.
					System.out.println("Free: " + Runtime.getRuntime().freeMemory() + " Max: " + Runtime.getRuntime().maxMemory() + " Total: " + Runtime.getRuntime().totalMemory() + " Time: " + new Date());
				} catch (InterruptedException e) {
				}
    		}
    	}
    	
    }
    
    @Override
	public void registerListeners() {
    	 
		
    }

   
	/**
	 * Returns a value in the range from inclusive to to exclusive. For example, from 50.0 to 50.1
	 * with a random draw of 0.5 gives 50.05.
	 */
	public double nextDouble(double from, double to) {
        double difference = to - from;
        /* Change the range */
        double deltaRandom = RANDOM.nextDouble() * difference;
        return from + deltaRandom;
}
    
    public void updateListeners() {
    	double lat = nextDouble(50.057139, 50.099001);
    	double lon = nextDouble(14.363937, 14.450455);
		List<Address> addresses = null;
		try {
			addresses = geocoder.getFromLocation(lat, lon, 1);
		} catch (IOException e) {
			Logger.logSevere(e);
		}
    	 // Each listener receives the position first and then the address, both for the same
    	 // point.
    	 for (ILocationUpdateListener listener : locationListeners) {
    		listener.updateLocation(new LocationInfo(lat, lon));
 			if (addresses != null && addresses.size() > 0) {				
 				listener.updateAddress(addresses.get(0));
 			} else {
 				Address mockAddress = new Address(new Locale("cs"));
 				mockAddress.setAddressLine(0, "Unknown Address");
 				listener.updateAddress(mockAddress);
 			}
     	}		
		
    }
    
	@Override
	public void pause() {
		System.out.println("Suspending location service");
	}

	@Override
	public void resume() {
		System.out.println("Resuimng location service");
	}
 
}
