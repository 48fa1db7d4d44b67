/*
 * Turns raw map touches into double-tap callbacks. Each touch goes through a GestureDetector,
 * whose listener converts the tap's screen pixels to a GeoPoint and passes it to onDoubleClick for
 * subclasses to override.
 */
package com.fenvalix.transport.gui.map;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

public class ClickingOverlay extends Overlay {

	private final long LONG_CLICK_TIMEOUT = 600;

	private final double MAX_TOLERABLE_MOTION = 5;

	private double onPressX;
	private double onPressY;
	private MapView mapView;
	private long downSince = -1;
	private boolean wasMoveReset = false;

	private final GestureDetector gestureDetector;

	public ClickingOverlay() {
		this.gestureDetector = new GestureDetector(new GestureListener());
	}

	class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			GeoPoint longClickLocation = mapView.getProjection().fromPixels(
					(int) e.getX(), (int) e.getY());
			onDoubleClick(mapView, longClickLocation);
			return true;
		}

	}

	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		// The map view is stored so the listener, which gets only the MotionEvent, can reach the
		// view's projection.
		this.mapView = mapView;
		return gestureDetector.onTouchEvent(e);
	}

	protected void onDoubleClick(MapView mapView, GeoPoint longClickLocation) {
	}

}
