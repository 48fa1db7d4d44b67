/*
 * Draws the device's last known position as a dark ring, a red disc and a small icon. Through
 * IPositionedOverlay it reports that position as a zero-span area, so the area can be included
 * when the map is framed. Nothing is drawn while the location service has no known location.
 */
package com.fenvalix.transport.gui.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.fenvalix.transport.R;
import com.fenvalix.transport.TransportMap;
import com.fenvalix.transport.location.ILocationService;
import com.fenvalix.transport.location.LocationInfo;

public class CurrentLocationOverlay extends Overlay implements
		IPositionedOverlay {

	private final int RADIUS = 13;

	/**
	 * Two pixels wider than the inner disc, which leaves a dark rim around it.
	 */
	private final int OUTER_RADIUS = RADIUS + 2;

	private final ILocationService locationService;

	private TransportMap context;

	public CurrentLocationOverlay(TransportMap context,
			ILocationService locationService) {
		super();
		this.locationService = locationService;
		this.context = context;
	}

	private GeoPoint getCurrentLocation() {
		// A null result means there is no fix yet. Both draw and getCenter treat it as having no
		// position.
		LocationInfo lastKnownLocation = locationService.getLastKnownLocationInfo();
		return lastKnownLocation == null ? null : lastKnownLocation.toGeoPoint();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Projection projection = mapView.getProjection();
		GeoPoint currentLocation = getCurrentLocation();
		if (currentLocation != null) {
			Point point = new Point();
			projection.toPixels(currentLocation, point);

			// draw a circle
			RectF oval = new RectF(point.x - RADIUS, point.y - RADIUS, point.x
					+ RADIUS, point.y + RADIUS);
			RectF outerOval = new RectF(point.x - OUTER_RADIUS, point.y
					- OUTER_RADIUS, point.x + OUTER_RADIUS, point.y
					+ OUTER_RADIUS);

			// draw an outer
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setARGB(190, 10, 10, 10);
			canvas.drawOval(outerOval, p);
			// The dark outer oval is painted first, so the red inner oval covers all of it except
			// the rim.
			p.setARGB(160, 255, 20, 20);
			canvas.drawOval(oval, p);
			/* peek for droid */
			Drawable d = context.getResources().getDrawable(R.drawable.droid);
			// A 20-pixel square centred on the location, which fits inside the disc with its
			// 13-pixel radius.
			d.setBounds(point.x - 10, point.y - 10, point.x + 10,
					point.y + 10);
			d.draw(canvas);
			super.draw(canvas, mapView, shadow);
		}
	}

	public static int randomNumber(int a, int b) {
		return (int) (Math.random() * (b - a)) + a;
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		// Returning false leaves the tap unhandled, so it can reach the other overlays.
		return false;
	}

	@Override
	public GeoPoint getCenter() {
		return getCurrentLocation();
	}

	@Override
	public int getLatSpanE6() {
		return 0;
	}

	@Override
	public int getLonSpanE6() {
		return 0;
	}

}
