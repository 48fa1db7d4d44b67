/*
 * Robolectric tests of the map screen and of marked places. nearMuzeum and the helpers doubleTap,
 * items, message and places let each test start in Praha, simulate gestures on the MapView, and
 * read dialogs and the database. The tests cover which locations the map shows and how it fits
 * them, double-tap marking and temporary selections, and starring the current position under a
 * geocoded name. They also cover deleting a marked place, adding stations by hand, the menu's
 * refresh, about and close items, and the centre and span arithmetic of the aggregate calculator.
 */
package com.fenvalix.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenvalix.transport.domain.AbstractNamedLocation;
import com.fenvalix.transport.domain.MarkedLocation;
import com.fenvalix.transport.domain.Station;
import com.fenvalix.transport.gui.list.StationUptadeListAdapter;
import com.fenvalix.transport.gui.map.ConnectionOverlay;
import com.fenvalix.transport.gui.map.MapDataAccessingBridge;
import com.fenvalix.transport.gui.map.PositionedOverlayAggregateLocationCalculator;
import com.fenvalix.transport.gui.map.StationsOverlay;
import com.fenvalix.transport.location.LocationService;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MapAndPlacesTest {

    /**
     * Coordinates of the fix used across the tests; the map fit and the stored place are checked
     * against them.
     */
    private static final double MUZEUM_LAT = 50.0790;
    private static final double MUZEUM_LON = 14.4306;

    private static Transport nearMuzeum() throws Exception {
        Transport activity = App.startInCity("praha");
        StationUptadeListAdapter list = App.list(activity);
        App.fix(activity, MUZEUM_LAT, MUZEUM_LON);
        // Waits until the around section holds AROUND_COUNT stations plus one more row.
        assertTrue(Await.until(() -> list.getStationsAround().size() == 1 + Transport.AROUND_COUNT, 10000));
        return activity;
    }

    @Test
    public void mapShowsNearbySelectedAndStarredFittedAroundThemAndCloses() throws Exception {
        Transport activity = nearMuzeum();
        StationUptadeListAdapter list = App.list(activity);
        ListView fromList = activity.getFromList();
        // Row of Anděl in the all section, found by name.
        int andel = App.row(list, "Anděl");
        fromList.getOnItemLongClickListener().onItemLongClick(fromList, null, andel, andel);
        TabHost tabs = (TabHost) activity.findViewById(R.id.tabhost);
        tabs.setCurrentTabByTag(Transport.TAB_ID_TO);
        // Florenc is tapped in the To list, so the map has a From, a To and the around stations.
        activity.getToList().performItemClick(null, App.row(list, "Florenc"), 0);
        tabs.setCurrentTabByTag(Transport.TAB_ID_FROM);

        ActivityController<TransportMap> controller = App.map(activity);
        TransportMap map = controller.get();
        MapView mapView = (MapView) map.findViewById(R.id.map);
        List<Overlay> overlays = mapView.getOverlays();
        // The overlays are read by index, so this count and the order in which they are added
        // decide which overlay each assertion below reads.
        assertEquals(5, overlays.size());
        // The around stations, To, and From: the long press that starred Anděl also selected it.
        assertEquals("Anděl", list.getFromSelection().getName());
        // AROUND_COUNT plus 2: the around stations and the two selected ones.
        assertEquals(Transport.AROUND_COUNT + 2, ((StationsOverlay) overlays.get(3)).size());
        // The fifth overlay holds a single location.
        assertEquals(1, ((StationsOverlay) overlays.get(4)).size());

        // The stations expected on screen are the around entries from index 1, plus Florenc and
        // Anděl.
        List<AbstractNamedLocation> shown = new ArrayList<>(list.getStationsAround().subList(1, 1 + Transport.AROUND_COUNT));
        shown.add(activity.getStationStore().getStationByNameWithWait("Florenc"));
        shown.add(activity.getStationStore().getStationByNameWithWait("Anděl"));
        // The bounding box starts at the fix, so the device position is inside it as well.
        double minLat = MUZEUM_LAT, maxLat = MUZEUM_LAT, minLon = MUZEUM_LON, maxLon = MUZEUM_LON;
        for (AbstractNamedLocation s : shown) {
            minLat = Math.min(minLat, s.getLat());
            maxLat = Math.max(maxLat, s.getLat());
            minLon = Math.min(minLon, s.getLon());
            maxLon = Math.max(maxLon, s.getLon());
        }
        GeoPoint centre = mapView.getProjection().fromPixels(mapView.getWidth() / 2, mapView.getHeight() / 2);
        // fromPixels maps the view centre back to coordinates, and that point must lie within
        // 0.0002 degrees of the box midpoint.
        assertEquals((minLat + maxLat) / 2, centre.getLatitudeE6() / 1E6, 0.0002);
        assertEquals((minLon + maxLon) / 2, centre.getLongitudeE6() / 1E6, 0.0002);
        for (AbstractNamedLocation s : shown) {
            Point p = mapView.getProjection().toPixels(new GeoPoint((int) (s.getLat() * 1E6), (int) (s.getLon() * 1E6)), null);
            // The inequalities are strict: a point on the edge of the view counts as outside, so
            // the fit must leave a margin.
            assertTrue(s.getName(), p.x > 0 && p.x < mapView.getWidth() && p.y > 0 && p.y < mapView.getHeight());
        }
        // Drawing into an off-screen bitmap runs every overlay's draw code; the test passes if
        // nothing throws.
        mapView.draw(new Canvas(Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888)));

        map.findViewById(R.id.closeMapButton).performClick();
        assertTrue(map.isFinishing());
        // Closing the map deactivates the shared bridge that feeds it data.
        assertFalse(MapDataAccessingBridge.getInstance().isActive());
        controller.pause();
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Pausing the map does not unregister the main activity's location service from the
        // location manager.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().contains(activity.getLocationService()));
    }

    @Test
    public void tappedConnectionIsShownInsteadOfStations() throws Exception {
        Transport activity = App.startInCity("praha");
        App.route(activity, "Anděl", "Chodov");
        // The route search goes through the timetable server, so the wait is longer.
        assertTrue(Await.until(() -> App.routes(activity).getConnections().size() > 1, 20000));
        // Tapping the first connection selects it and opens a dialog, which is dismissed before
        // the map opens.
        App.routeList(activity).performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        MapView mapView = (MapView) App.map(activity).get().findViewById(R.id.map);
        // Anděl, then Florenc - B where line B meets C, then Chodov.
        assertEquals(3, ((ConnectionOverlay) mapView.getOverlays().get(3)).size());
        mapView.draw(new Canvas(Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static AlertDialog doubleTap(MapView mapView, int x, int y) {
        long t = SystemClock.uptimeMillis();
        // Two down/up pairs at the same point, the second starting 120 ms after the first, which
        // falls within Android's double-tap timeout.
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t + 120, t + 120, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t + 120, t + 160, MotionEvent.ACTION_UP, x, y, 0));
        // The marking dialog opened by the gesture is the latest dialog.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static List<String> items(AlertDialog dialog) {
        List<String> result = new ArrayList<>();
        ListAdapter adapter = dialog.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each item's toString is the label shown.
            result.add(adapter.getItem(i).toString());
        }
        return result;
    }

    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static List<String> places(Transport activity) {
        List<String> names = new ArrayList<>();
        for (MarkedLocation place : activity.getDbAdapter().locationsFromCursor(activity.getDbAdapter().listLocations())) {
            // Locale.ROOT keeps a dot as the decimal separator whatever the default locale, so the
            // strings match the expected text; for example, 50.079 prints as 50.0790.
            names.add(place.getName() + String.format(Locale.ROOT, " %.4f %.4f", place.getLat(), place.getLon()));
        }
        return names;
    }

    @Test
    public void doubleTapOnMapMarksNamedPlacesAndRefusesEmptyOrTakenNames() throws Exception {
        Transport activity = App.startInCity("praha");
        TransportMap map = App.map(activity).get();
        MapView mapView = (MapView) map.findViewById(R.id.map);
        int x = mapView.getWidth() / 3, y = mapView.getHeight() / 3;
        GeoPoint point = mapView.getProjection().fromPixels(x, y);
        // A suffix in the same format that places uses, so expected entries can be written as a
        // name plus at.
        String at = String.format(Locale.ROOT, " %.4f %.4f", point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6);

        AlertDialog marking = doubleTap(mapView, x, y);
        // Items 0 and 1 select the point as From or To, item 2 asks for a name, and items 3 onward
        // are preset names.
        assertEquals(List.of("Use as From", "Use as To", "Custom name…", "Home", "Work", "Love", "Parents", "School"), items(marking));
        // Item 3 marks the point as Home.
        shadowOf(marking).clickOnItem(3);
        assertEquals(List.of("Home" + at), places(activity));
        // The new place joins the starred stations and the first map overlay straight away.
        assertEquals("Home", App.list(activity).getStationsStarred().get(0).getName());
        assertEquals(1, ((StationsOverlay) mapView.getOverlays().get(0)).size());

        shadowOf(doubleTap(mapView, x, y)).clickOnItem(2);
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(edit).getView()).setText("Gym");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The result is ignored; the assertion after it reports any mismatch.
        Await.until(() -> places(activity).size() == 2, 2000);
        assertEquals(List.of("Home" + at, "Gym" + at), places(activity));

        shadowOf(doubleTap(mapView, x, y)).clickOnItem(2);
        edit = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming with the field left empty is refused with an error dialog, whose message is
        // read after a short wait.
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Await.until(() -> false, 100);
        assertEquals(activity.getString(R.string.error_location_empty), message());

        // Home is already taken by the first place, so choosing it again is refused and no place
        // is added.
        shadowOf(doubleTap(mapView, x, y)).clickOnItem(3);
        assertEquals(activity.getString(R.string.error_location_already_exist), message());
        assertEquals(2, places(activity).size());
        // Gym is also registered in the station store under its name.
        assertNotNull(activity.getStationStore().getMarkedLocationByNameWithWait("Gym"));
    }

    @Test
    public void doubleTapOnMapSelectsTemporaryFromOrToAndClosesMap() throws Exception {
        Transport activity = App.startInCity("praha");
        TransportMap map = App.map(activity).get();
        MapView mapView = (MapView) map.findViewById(R.id.map);
        // The point under pixel (10, 20) is computed beforehand so that the expected name and
        // latitude can be derived from it.
        GeoPoint point = mapView.getProjection().fromPixels(10, 20);
        // Item 1 uses the point as To.
        shadowOf(doubleTap(mapView, 10, 20)).clickOnItem(1);

        // The app names the temporary location with generateName from the point's coordinates, and
        // the To field shows that name.
        String name = com.fenvalix.transport.domain.TemporaryLocation.generateName(point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6);
        assertEquals(name, ((TextView) activity.findViewById(R.id.to)).getText().toString());
        assertEquals(point.getLatitudeE6() / 1E6, App.list(activity).getToSelection().getLat(), 1E-9);
        // Choosing From or To closes the map.
        assertTrue(map.isFinishing());

        // The map is opened afresh, as the previous one is finishing.
        map = App.map(activity).get();
        mapView = (MapView) map.findViewById(R.id.map);
        point = mapView.getProjection().fromPixels(10, 20);
        shadowOf(doubleTap(mapView, 10, 20)).clickOnItem(0);
        name = com.fenvalix.transport.domain.TemporaryLocation.generateName(point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6);
        assertEquals(name, ((TextView) activity.findViewById(R.id.from)).getText().toString());
        assertTrue(map.isFinishing());
    }

    @Test
    public void starMyLocationNeedsFixAndOffersGeocodedNameFirst() throws Exception {
        Transport activity = App.startInCity("praha");
        shadowOf(activity).clickMenuItem(R.id.menu_star_my_location);
        // With no fix yet, starring the current position shows an error.
        assertEquals(activity.getString(R.string.error_location_no_location), message());

        // The geocoder is a private field of LocationService, so reflection is used to reach its
        // shadow and preset the address that reverse geocoding returns.
        Field geocoder = LocationService.class.getDeclaredField("geocoder");
        geocoder.setAccessible(true);
        Address address = new Address(Locale.ROOT);
        address.setThoroughfare("Wenceslas Square");
        shadowOf((Geocoder) geocoder.get(activity.getLocationService())).setFromLocation(List.of(address));
        App.fix(activity, MUZEUM_LAT, MUZEUM_LON);
        // The app resolves the fix to the address's thoroughfare and then offers it as the first
        // name.
        assertTrue(Await.until(() -> "Wenceslas Square".equals(activity.getCurrentLocationName()), 5000));

        shadowOf(activity).clickMenuItem(R.id.menu_star_my_location);
        AlertDialog marking = ShadowAlertDialog.getLatestAlertDialog();
        // Unlike the map's dialog, this one has no From and To items, and the geocoded name comes
        // first.
        assertEquals(List.of("Wenceslas Square", "Custom name…", "Home", "Work", "Love", "Parents", "School"), items(marking));
        shadowOf(marking).clickOnItem(0);
        // The place is stored at the fix's coordinates.
        assertEquals(List.of("Wenceslas Square 50.0790 14.4306"), places(activity));
    }

    @Test
    public void longPressOnMarkedPlaceDeletesItAfterConfirmation() throws Exception {
        Transport activity = App.startInCity("praha");
        App.fix(activity, MUZEUM_LAT, MUZEUM_LON);
        // Waits for a resolved location name, which shows the fix has been processed before the
        // place is starred.
        assertTrue(Await.until(() -> activity.getCurrentLocationName() != null, 5000));
        shadowOf(activity).clickMenuItem(R.id.menu_star_my_location);
        // Item 3 is Work here, after the location name, Custom name… and Home.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        StationUptadeListAdapter list = App.list(activity);
        // The first starred row follows the around rows.
        int row = list.getStationsAround().size();
        assertEquals("Work", list.getStationsStarred().get(0).getName());

        ListView fromList = activity.getFromList();
        // A long press on a marked place asks for confirmation, and the positive button deletes
        // it.
        fromList.getOnItemLongClickListener().onItemLongClick(fromList, null, row, row);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Await.until(() -> false, 100);
        assertTrue(places(activity).isEmpty());
        assertTrue(list.getStationsStarred().isEmpty());
        // Deletion also removes the place from the station store.
        assertNull(activity.getStationStore().getMarkedLocationByNameWithWait("Work"));
    }

    @Test
    public void addedStationIsStoredStarredAndListedEvenWithBadCoordinates() throws Exception {
        Transport activity = App.startInCity("praha");
        // The second input has an unparsable latitude.
        for (String[] input : new String[][] {{"Palmovka", "50.1040", "14.4750"}, {"Lihovar", "abc", "14.40"}}) {
            shadowOf(activity).clickMenuItem(R.id.menu_add);
            AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) add.findViewById(R.id.add_station_name)).setText(input[0]);
            ((EditText) add.findViewById(R.id.add_station_lat)).setText(input[1]);
            ((EditText) add.findViewById(R.id.add_station_lon)).setText(input[2]);
            // The positive button stores the station; the short wait lets it reach the database
            // and the list.
            add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Await.until(() -> false, 100);
        }
        List<String> starred = App.names(activity.getDbAdapter().stationsFromCursor(activity.getDbAdapter().listStationsStarred()));
        // Both stations are stored as starred, in the order they were added, including the one
        // with the bad latitude.
        assertEquals(List.of("Palmovka", "Lihovar"), starred);
        // The starred section of the list holds the same two stations in the same order.
        assertEquals(List.of("Palmovka", "Lihovar"), App.names(toStations(App.list(activity).getStationsStarred())));
        Station palmovka = activity.getStationStore().getStationByNameWithWait("Palmovka");
        assertEquals(50.1040, palmovka.getLat(), 1E-9);
        assertEquals(14.4750, palmovka.getLon(), 1E-9);
        // The station with the bad latitude can still be found by name; its coordinates are not
        // checked.
        assertNotNull(activity.getStationStore().getStationByNameWithWait("Lihovar"));
    }

    private static List<Station> toStations(List<AbstractNamedLocation> locations) {
        List<Station> stations = new ArrayList<>();
        for (AbstractNamedLocation location : locations) {
            // The cast throws ClassCastException if a starred entry is not a Station, for example
            // a marked place.
            stations.add((Station) location);
        }
        return stations;
    }

    @Test
    public void refreshRestartsListeningAboutShowsPageAndCloseFinishes() throws Exception {
        Transport activity = App.startInCity("praha");
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Refresh leaves the location service registered for updates.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().contains(activity.getLocationService()));
        App.fix(activity, MUZEUM_LAT, MUZEUM_LON);
        // A fix delivered after refresh sets the current location info.
        assertTrue(Await.until(() -> activity.getCurrentLocationInfo() != null, 5000));

        shadowOf(activity).clickMenuItem(R.id.menu_about);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(about.isShowing());
        // The about dialog's view is a WebView that loads the app's about page from the assets.
        WebView page = (WebView) shadowOf(about).getView();
        assertEquals("file:///android_asset/about.html", shadowOf(page).getLastLoadedUrl());
        String html = new String(activity.getAssets().open("about.html").readAllBytes(), "UTF-8");
        // The asset is read directly to check that it names the app, since Robolectric's WebView
        // does not render pages.
        assertTrue(html.contains(activity.getString(R.string.app_name)));

        shadowOf(activity).clickMenuItem(R.id.menu_close);
        // Close finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aggregateCentreAndSpanWithAndWithoutPoints() {
        PositionedOverlayAggregateLocationCalculator empty = new PositionedOverlayAggregateLocationCalculator();
        // A calculator with no points returns a fixed default centre and a span of 1000000 in each
        // direction.
        assertEquals(50079385, empty.getCenter().getLatitudeE6());
        assertEquals(1000000, empty.getLatSpanE6());
        PositionedOverlayAggregateLocationCalculator calculator = new PositionedOverlayAggregateLocationCalculator();
        // Adding an overlay with no points leaves the default span.
        calculator.addOverlay(empty);
        assertEquals(1000000, calculator.getLonSpanE6());
        calculator.addPoint(new GeoPoint(50000000, 14400000));
        calculator.addPoint(new GeoPoint(50010000, 14460000));
        // With two points, the centre is the midpoint: (50000000 + 50010000) / 2 = 50005000 and
        // (14400000 + 14460000) / 2 = 14430000.
        assertEquals(50005000, calculator.getCenter().getLatitudeE6());
        assertEquals(14430000, calculator.getCenter().getLongitudeE6());
        // The spans exceed the raw extents of 10000 and 60000 by 9200 and 14300.
        assertEquals(10000 + 9200, calculator.getLatSpanE6());
        assertEquals(60000 + 14300, calculator.getLonSpanE6());
    }
}
