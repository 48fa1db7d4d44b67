/*
 * Shows a connection as a polyline over its station markers. The constructor resolves the names of
 * each line's end points into an ordered list of items, and draw joins each pair of consecutive
 * items.
 */
package com.fenvalix.transport.gui.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;
import com.fenvalix.transport.domain.AbstractNamedLocation;
import com.fenvalix.transport.domain.Connection;
import com.fenvalix.transport.domain.Line;
import com.fenvalix.transport.storage.StationStore;

public class ConnectionOverlay extends StationsOverlay {

	private final StationStore stationStore;

	public ConnectionOverlay(Context mapContext, StationStore stationStore,
			Connection connection, Drawable defaultMarker,
			boolean fitItemsOnViewPort) {
		super(mapContext, defaultMarker, fitItemsOnViewPort);
		// Must be assigned before setConnection runs, because setConnection looks stations up
		// through this store.
		this.stationStore = stationStore;
		setConnection(connection);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		System.out.println("DRAWING CONN OVERLAY: " + overlayItems.size());
		Projection projection = mapView.getProjection();
		Point lastPoint = new Point();
		Point currentPoint = new Point();
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(5.0f);
		paint.setARGB(190, 200, 50, 50);
		boolean first = true;
		for (OverlayItem item : overlayItems) {
			// Holds the previous item's pixels. On the first pass it is (0,0), but the first flag
			// stops any segment from being drawn.
			lastPoint.set(currentPoint.x, currentPoint.y);
			projection.toPixels(item.getPoint(), currentPoint);
			if (!first) {
				canvas.drawLine(lastPoint.x, lastPoint.y, currentPoint.x,
						currentPoint.y, paint);
			}
			first = false;
		}
		// Markers are drawn after the segments, so they sit on top of them.
		super.draw(canvas, mapView, shadow);
	}

	void setConnection(Connection c) {
		boolean isFirst = true;
		// The stations are added as the first origin, then each destination: lines A→B and B→C
		// give A, B, C. A name the store can't resolve is skipped, so the segment joins its
		// neighbours.
		for (Line l : c.getLines()) {
			if (isFirst) {
				AbstractNamedLocation from = stationStore
						.getStationByNameWithWait(l.getFrom());
				if (from != null) {
					addStation(from);
				}
			}
			AbstractNamedLocation previousDest = stationStore
					.getStationByNameWithWait(l.getTo());
			if (previousDest != null) {
				addStation(previousDest);
			}

			isFirst = false;
		}
	}

}
