/*
 * Map screen that builds its overlays from a shared bridge object and frames the view around them.
 * onCreate resumes the thread service and takes the location service from the bridge. It then adds
 * a stations overlay, a marking overlay bound to it, the current-location overlay and one overlay
 * per provider, and centers and zooms on the positioned ones. onResume and onPause resume and
 * suspend the location and thread services, and the close button sets a flag so that closing this
 * way leaves location updates unpaused.
 */
package com.fenvalix.transport;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.fenvalix.common.logging.Logger;
import com.fenvalix.transport.gui.map.CurrentLocationOverlay;
import com.fenvalix.transport.gui.map.IMapOverlayProvider;
import com.fenvalix.transport.gui.map.IPositionedOverlay;
import com.fenvalix.transport.gui.map.MapDataAccessingBridge;
import com.fenvalix.transport.gui.map.MarkingOverlay;
import com.fenvalix.transport.gui.map.PositionedOverlayAggregateLocationCalculator;
import com.fenvalix.transport.gui.map.StationsOverlay;
import com.fenvalix.transport.location.ILocationService;
import com.fenvalix.transport.service.thread.ThreadService;

import java.util.Collection;
import java.util.List;

public class TransportMap extends MapActivity {

    private ILocationService locationService;

    /**
     * Set only by the close button; onPause reads it to skip pausing the location service.
     */
    private volatile boolean terminating = false;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        ThreadService.getInstance().resume();
        try {
            locationService = MapDataAccessingBridge.getInstance().getLocationService();
            setContentView(R.layout.map);

            Button closeMapButton = (Button) findViewById(R.id.closeMapButton);
            closeMapButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    MapDataAccessingBridge.getInstance().setActive(false);
                    terminating = true;
                    TransportMap.this.finish();
                }
            });

            MapView mapView = (MapView) findViewById(R.id.map);
            List<Overlay> mapOverlays = mapView.getOverlays();
            mapOverlays.clear();
            mapView.invalidate();
            mapView.setBuiltInZoomControls(true);
            StationsOverlay newlyMarkedLocations = new StationsOverlay(this, getResources().getDrawable(R.drawable.pin), false);

            mapOverlays.add(newlyMarkedLocations);
            // The marking overlay is given the stations overlay created above, so that overlay
            // must exist first.
            mapView.getOverlays().add(new MarkingOverlay(this, MapDataAccessingBridge.getInstance().getMarkingService(), newlyMarkedLocations));
            // Collects positioned overlays so that the center and span can be computed from all of
            // them after the loop.
            PositionedOverlayAggregateLocationCalculator locationCalculator = new PositionedOverlayAggregateLocationCalculator();

            CurrentLocationOverlay currentLocationOverlay = new CurrentLocationOverlay(this, locationService);

            mapView.getOverlays().add(currentLocationOverlay);
            locationCalculator.addOverlay(currentLocationOverlay);

            Collection<IMapOverlayProvider> overlayAccessors = MapDataAccessingBridge.getInstance().getCurrentOverlayProvider();
            for (final IMapOverlayProvider overlayAccessor : overlayAccessors) {
                Overlay overlay = overlayAccessor.createOverlay();
                mapOverlays.add(overlay);
                // Only overlays that report a position affect the starting center and zoom; the
                // others are drawn but not used for framing.
                if (overlay instanceof IPositionedOverlay) {
                    IPositionedOverlay positionedOverlay = (IPositionedOverlay) overlay;
                    locationCalculator.addOverlay(positionedOverlay);
                }

            }
            // Centering and zooming run after every overlay is registered, so provider overlays
            // added in the loop count toward the frame.
            mapView.getController().setCenter(locationCalculator.getCenter());
            mapView.getController().zoomToSpan(locationCalculator.getLatSpanE6(), locationCalculator.getLonSpanE6());

            Toast toast = Toast.makeText(this, R.string.help_double_tap, Toast.LENGTH_LONG);
            // The hint appears 100 px below the top edge.
            toast.setGravity(Gravity.TOP, 0, 100);
            toast.show();
        } catch (Exception e) {
            // Any failure is logged and the activity stays open with whatever was set up before
            // the failure.
            Logger.logSevere(e);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        locationService.resume();
        ThreadService.getInstance().resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // When the close button caused the pause, the location service is not paused.
        if (!terminating) {
            locationService.pause();
        }
        ThreadService.getInstance().suspend();

    }

    /**
     * Required by MapActivity; false reports that no route is shown.
     */
    protected boolean isRouteDisplayed() {
        return false;
    }

    /**
     * Multiplies by screen density and adds 0.5 before truncating, which rounds to the nearest
     * whole number; 3 at density 1.5 gives 4.5 + 0.5 = 5.
     */
    public static int getDip(int pixel, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) ((pixel * density) + 0.5f);
    }

}
