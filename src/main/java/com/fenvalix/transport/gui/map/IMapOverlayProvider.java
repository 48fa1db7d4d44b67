/*
 * Builds one map overlay each time createOverlay is called.
 */
package com.fenvalix.transport.gui.map;

import com.google.android.maps.Overlay;

public interface IMapOverlayProvider {
	Overlay createOverlay();
}
