/*
 * Stand-in for the map library's MapActivity (the map library is a renderer, not rebuilt here): a
 * plain activity that asks whether a route is displayed.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

    protected abstract boolean isRouteDisplayed();
}
