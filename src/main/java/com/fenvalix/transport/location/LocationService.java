/*
 * Android location service that picks a fine, high-power provider and a coarse, low-power
 * provider, passes each fix to all listeners and then reverse-geocodes it on a background pool.
 * The constructor resolves both providers on a separate thread and then releases a latch, and
 * registerListeners waits on that latch before it uses the location manager. A fix from the coarse
 * provider switches updates to the fine provider once that one is enabled. pause drops every
 * update request, and resume clears the update time and registers again.
 */
package com.fenvalix.transport.location;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.fenvalix.common.logging.Logger;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class LocationService extends AbstractLocationService implements LocationListener {

	private Geocoder geocoder;
	private LocationManager locationManager;
    /**
     * Released once the geocoder and providers are ready on the init thread; registerListeners
     * blocks on it until then.
     */
    private final CountDownLatch latch = new CountDownLatch(1);   
    
    private String accurateProvider;
    private String quickProvider;
    
    private boolean listenersRegistered = false;
    private Location currentLocation;
    private Handler handler; 
    
    /**
     * Two low-priority threads run the geocoder lookups, so they stay off the thread that delivers
     * fixes.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(2, new ThreadFactory() {

		@Override
		public Thread newThread(Runnable runnable) {
			Thread t = new Thread(runnable);
			t.setPriority(Thread.MIN_PRIORITY);
			return t;
		}
    	
    });
   
    private final Context context;

    public LocationService(final Context context) {
    	this.context = context;
    	handler = new Handler();
    	Thread init = new Thread(new Runnable() {
			
			@Override
			public void run() {
		    	geocoder = new Geocoder(context, new Locale("cs"));
		    	locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		    	LocationService.this.init();
		    	latch.countDown();
			}
		});
    	init.start();
    }
 
    /**
     * If both criteria choose the same provider, the quick one is cleared so that the provider is
     * not requested twice.
     */
    public void init() {

    	initAccurateProvider();
    	initQuickProvider();  

    	if (quickProvider != null && quickProvider.equals(accurateProvider)) {
    		quickProvider = null;
    	}
        
    	
    }
    
    @Override
	public void registerListeners() {
    	if (!listenersRegistered) {
	    	try {
				latch.await();
			} catch (InterruptedException e1) { }
	
	    	boolean lastLocation = false;
	    	// The quick provider is used only when no fix is cached or the cached fix is more than
	    	// 120000 ms old. For example, a fix from 90 seconds ago skips it, and one from 3
	    	// minutes ago uses it.
	    	if (quickProvider != null && (getLastUpdate() == -1 || Math.abs(System.currentTimeMillis() - getLastUpdate()) > 120000)) {
		    	Location location = locationManager.getLastKnownLocation(quickProvider);
		    	if (location != null) {
		    		onLocationChanged(location);
		    		lastLocation = true;
		    	}	
		    	
		    	// Updates come at most every 30000 ms, and only after the device has moved 1000
		    	// metres.
		    	locationManager.requestLocationUpdates(quickProvider, 30000, 1000, this);   	
	    	}
	    	
	    	if (accurateProvider != null) {
		    	// When a cached quick fix has already been sent to listeners, the accurate
		    	// provider's last fix is not read, so listeners are not seeded twice.
		    	if (!lastLocation) {
			    	Location location = locationManager.getLastKnownLocation(accurateProvider);
			    	if (location != null) {
			    		onLocationChanged(location);
			    	}	
		    	}
		    	
		    	// The accurate provider gets the same 30 second interval but a 100 metre distance
		    	// threshold.
		    	locationManager.requestLocationUpdates(accurateProvider, 30000, 100, this);	
	    	}
	    		    	
	    	Logger.logDebug("Location Listeners Registered");
	    	listenersRegistered = true;
    	}
	}
    
    private void removeListeners() {
    	Logger.logDebug("Removing Location Listeners");
    	// The flag keeps a second pause from calling removeUpdates again and lets the next
    	// registerListeners run in full.
    	if (listenersRegistered) {    		
    		locationManager.removeUpdates(this);
    		listenersRegistered = false;
    	}
    }
    
    private void initAccurateProvider() {
    	Criteria criteria = new Criteria();
    	criteria.setAccuracy(Criteria.ACCURACY_FINE);
    	criteria.setAltitudeRequired(false);
    	criteria.setBearingRequired(false);
    	criteria.setCostAllowed(false);
    	criteria.setSpeedRequired(false);
    	criteria.setPowerRequirement(Criteria.POWER_HIGH);
    	accurateProvider = locationManager.getBestProvider(criteria, true);         	
    }
    
    private void initQuickProvider() {
    	Criteria criteria = new Criteria();
    	criteria.setAccuracy(Criteria.ACCURACY_COARSE);
    	criteria.setAltitudeRequired(false);
    	criteria.setBearingRequired(false);
    	criteria.setCostAllowed(false);
    	criteria.setSpeedRequired(false);
    	criteria.setPowerRequirement(Criteria.POWER_LOW);
    	quickProvider = locationManager.getBestProvider(criteria, true);         	
    }

	@Override
	public void pause() {
		Logger.logDebug("Suspendin location service");
		removeListeners();
	}

	@Override
	public void resume() {
		// Clearing the timestamp makes registerListeners treat the cache as empty, so it consults
		// the quick provider again.
		lastUpdate = -1;
		Logger.logDebug("Resuming location service");
		registerListeners();
	}

	@Override
	public void onLocationChanged(final Location location) {

		// While the fine provider is enabled, a coarse fix cancels all requests and re-requests
		// only the accurate provider, so later fixes come from it alone.
		if (location.getProvider().equals(quickProvider)) {
			if (accurateProvider != null && locationManager.isProviderEnabled(accurateProvider)) {
				locationManager.removeUpdates(this);
				locationManager.requestLocationUpdates(accurateProvider, 30000, 100, this);
			}
		}
		currentLocation = location;
		// Coordinates go to listeners on the calling thread, starting with the internal cache
		// listener; only the address lookup is moved to the pool.
		for (ILocationUpdateListener listener : locationListeners) {
			listener.updateLocation(new LocationInfo(location.getLatitude(), location.getLongitude()));
		}
		executorService.execute(new Runnable() {
			
			@Override
			public void run() {
				// If geocoding throws, the error is logged and addresses stays null, so listeners
				// get null just as when no address matches.
				List<Address> addresses = null;
				try {
					addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				} catch (Exception e) {
					Logger.logSevere(e);
				}
				for (ILocationUpdateListener listener : locationListeners) {
					if (addresses != null && addresses.size() > 0) {
						listener.updateAddress(addresses.get(0));
					} else {
						listener.updateAddress(null);
					}
				}			
			}
		}); 
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) { }

	@Override
	public void onProviderEnabled(String provider) {
		// When any provider becomes enabled, all requests are replaced by the accurate provider
		// alone, with a 60 second and 200 metre threshold.
		locationManager.removeUpdates(this);
		// Try again
		locationManager.requestLocationUpdates(accurateProvider, 60000, 200, this);	
	}

	@Override
	public void onProviderDisabled(String provider) {		
		// Skipped while the init thread has not yet set the manager. Otherwise updates fall back
		// to the quick provider with a 10000 metre threshold.
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			if (quickProvider != null) {
				locationManager.requestLocationUpdates(quickProvider, 30000, 10000, this);  
			}
		}
	}

	
	
}
