/*
 * Holds a set of locations. On each createOverlay call it builds a fresh StationsOverlay with a
 * marker for each location.
 */
package com.fenvalix.transport.gui.map;

import android.content.Context;

import com.google.android.maps.Overlay;
import com.fenvalix.transport.R;
import com.fenvalix.transport.domain.AbstractNamedLocation;

import java.util.Collection;

public class ShowStations implements IMapOverlayProvider {

	private final Collection<? extends AbstractNamedLocation> stations;
	private final Context context;
	private final boolean fitInViewport;
	
	public ShowStations(Context context,
			Collection<? extends AbstractNamedLocation> stations, boolean fitInViewport) {
		this.stations = stations;
		this.context = context;
		this.fitInViewport = fitInViewport;
	}

	@Override
	public Overlay createOverlay() {
		StationsOverlay result = new StationsOverlay(context,
				context.getResources().getDrawable(R.drawable.starred),fitInViewport);
		// The collection is only read here, so changes made to it before the overlay is built
		// still appear.
		for (AbstractNamedLocation n : stations) {
			result.addStation(n);
		}
		return result;
	}

}
