/*
 * Stand-in for the map library's MapController (the map library is a renderer, not rebuilt here):
 * holds the centre and span that the projection maps with.
 */
package com.google.android.maps;

public class MapController {

    private final MapView mapView;
    GeoPoint center = new GeoPoint(0, 0);
    int latSpanE6 = 1000000;
    int lonSpanE6 = 1000000;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void setCenter(GeoPoint point) {
        center = point;
        mapView.invalidate();
    }

    public void zoomToSpan(int latSpanE6, int lonSpanE6) {
        this.latSpanE6 = Math.max(1, latSpanE6);
        this.lonSpanE6 = Math.max(1, lonSpanE6);
        mapView.invalidate();
    }
}
