package com.fenvalix.transport.gui.map;

import com.google.android.maps.GeoPoint;

/**
 * Calculates location of marked area by consuming positions of its inner
 * objects. This type can be used as aggregator for several item positions like
 * position of station or position of bimap etc.
 * 
 */
public class PositionedOverlayAggregateLocationCalculator implements
		IPositionedOverlay {

	/**
	 * Span returned while no point or overlay has been added.
	 */
	private static final int DEFAULT_SPAN = 1000000;

	/**
	 * Sentinels: the first added value replaces both the min and the max.
	 */
	private int minLatE6 = Integer.MAX_VALUE;

	private int maxLatE6 = Integer.MIN_VALUE;

	private int minLonE6 = Integer.MAX_VALUE;

	private int maxLonE6 = Integer.MIN_VALUE;

	/**
	 * Center returned while no data has been added.
	 */
	private static final GeoPoint PRAGUE = new GeoPoint(50079385, 14429514);

	/**
	 * Extra latitude span added to the covered area, so that items at the
	 * border stay visible.
	 */
	private static final int minimumShift = 9200;

	/**
	 * Extra longitude span added to the covered area, so that items at the
	 * border stay visible.
	 */
	private static final int minimumLonShift = 14300;

	public void addPoint(GeoPoint point) {
		if (point.getLongitudeE6() < minLonE6) {
			minLonE6 = point.getLongitudeE6();
		}
		if (point.getLongitudeE6() > maxLonE6) {
			maxLonE6 = point.getLongitudeE6();
		}
		if (point.getLatitudeE6() < minLatE6) {
			minLatE6 = point.getLatitudeE6();
		}
		if (point.getLatitudeE6() > maxLatE6) {
			maxLatE6 = point.getLatitudeE6();
		}
	}

	public void addOverlay(IPositionedOverlay positionedOverlay) {
		if (positionedOverlay.getCenter() != null
				&& positionedOverlay.getCenter() != PRAGUE) {
			int southLat = positionedOverlay.getCenter().getLatitudeE6()
					- positionedOverlay.getLatSpanE6() / 2;
			int northLat = positionedOverlay.getCenter().getLatitudeE6()
					+ positionedOverlay.getLatSpanE6() / 2;
			int westLon = positionedOverlay.getCenter().getLongitudeE6()
					- positionedOverlay.getLonSpanE6() / 2;
			int eastLon = positionedOverlay.getCenter().getLongitudeE6()
					+ positionedOverlay.getLonSpanE6() / 2;
			if (southLat < minLatE6) {
				minLatE6 = southLat;
			}
			if (northLat > maxLatE6) {
				maxLatE6 = northLat;
			}
			if (westLon < minLonE6) {
				minLonE6 = westLon;
			}
			if (eastLon > maxLonE6) {
				maxLonE6 = eastLon;
			}
		}
	}

	/**
	 * The minimum latitude leaves MAX_VALUE on the first add, so this tells whether anything was
	 * added.
	 */
	private boolean haveSomeData() {
		return minLatE6 != Integer.MAX_VALUE;
	}

	@Override
	public int getLatSpanE6() {
		// Example: latitudes 50000000 and 50010000 give 10000 + 9200 = 19200.
		return haveSomeData() ? maxLatE6 - minLatE6 + minimumShift
				: DEFAULT_SPAN;

	}

	@Override
	public int getLonSpanE6() {
		return haveSomeData() ? maxLonE6 - minLonE6 + minimumLonShift
				: DEFAULT_SPAN;
	}

	@Override
	public GeoPoint getCenter() {
		// Midpoint of the box. Example: longitudes 14400000 and 14460000 give 14430000.
		return haveSomeData() ? new GeoPoint((maxLatE6 + minLatE6) / 2,
				(maxLonE6 + minLonE6) / 2) : PRAGUE;
	}
}
