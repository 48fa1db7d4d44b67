/*
 * Describes the map area an overlay covers: a center plus spans in microdegrees.
 */
package com.fenvalix.transport.gui.map;

import com.google.android.maps.GeoPoint;

public interface IPositionedOverlay {

	int getLatSpanE6();
	
	int getLonSpanE6();
	
	GeoPoint getCenter();
}
