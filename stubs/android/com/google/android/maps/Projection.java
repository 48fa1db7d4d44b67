/*
 * Stand-in for the map library's Projection (the map library is a renderer, not rebuilt here): a
 * linear mapping of the controller's centre and span onto the view, each method the other's
 * inverse.
 */
package com.google.android.maps;

import android.graphics.Point;

public class Projection {

    private final MapView mapView;

    Projection(MapView mapView) {
        this.mapView = mapView;
    }

    public Point toPixels(GeoPoint in, Point out) {
        MapController c = mapView.getController();
        if (out == null) {
            out = new Point();
        }
        out.x = (int) Math.round(mapView.getWidth() / 2.0
                + (double) (in.getLongitudeE6() - c.center.getLongitudeE6()) * mapView.getWidth() / c.lonSpanE6);
        out.y = (int) Math.round(mapView.getHeight() / 2.0
                - (double) (in.getLatitudeE6() - c.center.getLatitudeE6()) * mapView.getHeight() / c.latSpanE6);
        return out;
    }

    public GeoPoint fromPixels(int x, int y) {
        MapController c = mapView.getController();
        double lon = c.center.getLongitudeE6() + (x - mapView.getWidth() / 2.0) * c.lonSpanE6 / Math.max(1, mapView.getWidth());
        double lat = c.center.getLatitudeE6() - (y - mapView.getHeight() / 2.0) * c.latSpanE6 / Math.max(1, mapView.getHeight());
        return new GeoPoint((int) Math.round(lat), (int) Math.round(lon));
    }
}
