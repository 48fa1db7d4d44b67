/*
 * Keeps one map item per location that has coordinates and serves the items to ItemizedOverlay
 * through size and createItem. When fitting is on, each added point also goes to an aggregate
 * calculator. The padded bounding box from that calculator gives the center and spans this overlay
 * reports for framing the map.
 */
package com.fenvalix.transport.gui.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.fenvalix.transport.domain.AbstractNamedLocation;

import java.util.ArrayList;
import java.util.List;

public class StationsOverlay extends ItemizedOverlay<OverlayItem> implements
		IPositionedOverlay {

	protected List<OverlayItem> overlayItems = new ArrayList<OverlayItem>();
	private PositionedOverlayAggregateLocationCalculator positionedOverlayAggregateLocationCalculator = new PositionedOverlayAggregateLocationCalculator();
	private final Drawable defaultMarker;
	private Context mapContext;
	private final boolean fitItemsOnViewPort;

	public StationsOverlay(Context mapContext, Drawable defaultMarker,
			boolean fitItemsOnViewPort) {
		super(boundCenter(defaultMarker));
		this.fitItemsOnViewPort = fitItemsOnViewPort;
		this.defaultMarker = boundCenter(defaultMarker);
		this.mapContext = mapContext;
		// populate makes ItemizedOverlay read size and createItem again. Calling it here sets the
		// overlay up for the still empty list.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return (i >= 0 && i < overlayItems.size()) ? overlayItems.get(i) : null;
	}

	@Override
	public int size() {
		return overlayItems.size();
	}

	public void addStation(AbstractNamedLocation p) {
		// A latitude of -1 marks a location without coordinates, and such a location gets no item.
		if (p.getLat() != -1) {
			// Degrees become microdegrees with truncation: 48.1234567 gives 48123456.
			GeoPoint point = new GeoPoint((int) (p.getLat() * 1000000),
					(int) (p.getLon() * 1000000));
			// Without fitting, the calculator stays empty and reports its default center and span.
			if (fitItemsOnViewPort) {
				positionedOverlayAggregateLocationCalculator.addPoint(point);
			}
			
			System.out.println("Station: "+p.getName()+" - Lon: "+p.getLon() + " Lat: "+p.getLat());
			OverlayItem overlayitem = new OverlayItem(point, p.getName(), null);
			overlayitem.setMarker(StationDrawable.createLocationDrawable(p,
					mapContext));

			overlayItems.add(overlayitem);
			// Repopulating after every add keeps tapping and drawing in step with the list.
			populate();
		}
	}

	@Override
	protected boolean onTap(int index) {
		Toast.makeText(mapContext, overlayItems.get(index).getTitle(),
				Toast.LENGTH_SHORT).show();
		return true;
	}

	@Override
	public int getLatSpanE6() {
		return positionedOverlayAggregateLocationCalculator.getLatSpanE6();
	}

	@Override
	public int getLonSpanE6() {
		return positionedOverlayAggregateLocationCalculator.getLonSpanE6();
	}

	@Override
	public GeoPoint getCenter() {
		return positionedOverlayAggregateLocationCalculator.getCenter();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Shadow is always passed as false, so no marker shadows are drawn.
		super.draw(canvas, mapView, false);
	}
}
