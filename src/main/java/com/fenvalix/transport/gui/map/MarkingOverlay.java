/*
 * Opens the location-marking dialog where the user double-taps the map and routes its answers. A
 * chosen temporary origin or destination goes to the marking service and finishes the activity. A
 * newly marked place is added to a separate overlay, and the map is then redrawn.
 */
package com.fenvalix.transport.gui.map;

import android.app.Activity;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.fenvalix.transport.domain.MarkedLocation;
import com.fenvalix.transport.gui.component.GenericDialog;
import com.fenvalix.transport.gui.component.LocationMarkingDialog;
import com.fenvalix.transport.location.LocationInfo;
import com.fenvalix.transport.service.ILocationMarkingService;

public class MarkingOverlay extends ClickingOverlay {

	private final Activity context;
	private final ILocationMarkingService markingService;
	private final GenericDialog genericDialog;
	private final StationsOverlay newlyMarkedLocationsOverlay;

	public MarkingOverlay(Activity context,
			ILocationMarkingService markingService, StationsOverlay newlyMarkedLocationsOverlay) {
		super();
		this.context = context;
		this.markingService = markingService;
		// One dialog helper is built per overlay and reused for every double tap.
		this.genericDialog = new GenericDialog(context);
		this.newlyMarkedLocationsOverlay = newlyMarkedLocationsOverlay;
	}

	@Override
	protected void onDoubleClick(final MapView mapView, GeoPoint longClickLocation) {
		LocationMarkingDialog.OnMarkCallback markingCallback = new LocationMarkingDialog.OnMarkCallback() {
			
			@Override
			public void onSelectTemporaryOrigin(LocationInfo location) {
				markingService.selectTemporaryOriginLocation(location);
				context.finish();
			}
			
			@Override
			public void onSelectTemporaryDestination(LocationInfo location) {
				markingService.selectTemporaryDestinationLocation(location);
				context.finish();
			}
			
			@Override
			public void onMark(MarkedLocation marked) {
				// The marker overlay is optional. Without it, a new mark is not drawn on this map.
				if (newlyMarkedLocationsOverlay != null) {
					newlyMarkedLocationsOverlay.addStation(marked);
					// The redraw is forced so that the new marker appears at once.
					mapView.invalidate();
				}
			}
		};
		LocationInfo clickedLocation = LocationInfo
				.fromGeoPoint(longClickLocation);
		LocationMarkingDialog.showLocationMarkingDialog(context,
				markingService, clickedLocation, null, true, genericDialog,
				markingCallback);
	}
}
