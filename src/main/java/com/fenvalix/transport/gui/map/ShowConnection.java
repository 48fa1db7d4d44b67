/*
 * Defers building a ConnectionOverlay until createOverlay is called and keeps the context, store
 * and connection until then.
 */
package com.fenvalix.transport.gui.map;

import android.content.Context;

import com.google.android.maps.Overlay;
import com.fenvalix.transport.R;
import com.fenvalix.transport.domain.Connection;
import com.fenvalix.transport.storage.StationStore;

public class ShowConnection implements IMapOverlayProvider {

	private final Connection connection;
	private final Context context;
	private final StationStore stationStore;
	
	public ShowConnection(Context context,StationStore stationStore, Connection connection) {
		this.connection = connection;
		this.context = context;
		this.stationStore = stationStore;
	}

	@Override
	public Overlay createOverlay() {
		// The overlay is always asked to fit its stations into the viewport.
		return new ConnectionOverlay(context, stationStore, connection,context.getResources().getDrawable(R.drawable.starred), true);
	}

}
