/*
 * Builds the marker for one location: a station icon or a pin, depending on the location's type,
 * with the location's name drawn as text below it.
 */
package com.fenvalix.transport.gui.map;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.fenvalix.transport.R;
import com.fenvalix.transport.TransportMap;
import com.fenvalix.transport.domain.AbstractNamedLocation;
import com.fenvalix.transport.domain.Station;
import com.fenvalix.transport.gui.component.TextDrawable;

public class StationDrawable {

	static Drawable createLocationDrawable(AbstractNamedLocation n, Context context) {
		Drawable d = null;
		if (n instanceof Station) {
			d = context.getResources().getDrawable(R.drawable.starred);
		} else {
			d = context.getResources().getDrawable(R.drawable.pin_map);
		}
		// The bounds form a 32-dip square around (0,0), so the icon is centred on the item's
		// point.
		d.setBounds(TransportMap.getDip(-16, context),
				TransportMap.getDip(-16, context), TransportMap.getDip(16, context),
				TransportMap.getDip(16, context));

		Drawable textDrawable = new TextDrawable(n.getName(), context);
		Rect textBounds = textDrawable.getBounds();
		// Moving both edges down by 34 dips shifts the text below the icon without changing its
		// height.
		textBounds.top += TransportMap.getDip(34, context);
		textBounds.bottom += TransportMap.getDip(34, context);
		textDrawable.setBounds(textBounds);
		LayerDrawable sd = new LayerDrawable(new Drawable[] { textDrawable, d });

		return sd;
	}

}
