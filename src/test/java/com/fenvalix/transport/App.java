/*
 * Test helper that drives the Transport activity under Robolectric the way a user would. Its
 * static block starts a local timetable server from a text file and points the JVM's HTTP proxy at
 * it before any test starts the app, so the app's HTTP requests reach that server. start launches
 * the activity, startInCity answers the first-run city dialog, and awaitStations waits until the
 * list matches the city's shipped XML. row, list and names map station names to list positions for
 * route and for the tests.
 */
package com.fenvalix.transport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TabHost;

import com.fenvalix.transport.domain.CityProvider;
import com.fenvalix.transport.domain.Station;
import com.fenvalix.transport.gui.list.ConnectionUpdateListAdapter;
import com.fenvalix.transport.gui.list.StationUptadeListAdapter;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.xmlpull.v1.XmlPullParser;

import timetable.TimetableServer;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Starts Transport as a user would: first run, a city chosen in the dialog, its stations loaded. */
final class App {

    /** The timetable stand-in, started once on a free port; the JVM's proxy setting points at it. */
    static final TimetableServer TIMETABLE;

    static {
        try {
            // Loading the file or starting the server can throw IOException; a static initializer
            // cannot throw a checked exception, so it is rethrown as ExceptionInInitializerError
            // and the class fails to initialize.
            TIMETABLE = new TimetableServer(Paths.get("stubs/timetable/timetable.txt"));
            System.setProperty("http.proxyHost", "127.0.0.1");
            // start(0) lets the server pick a free port and returns it, and that port becomes the
            // proxy port.
            System.setProperty("http.proxyPort", String.valueOf(TIMETABLE.start(0)));
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** The requests the stand-in has received since it had received {@code count}. */
    static List<String> requestsSince(int count) {
        List<String> all = TIMETABLE.requests();
        // subList throws if count exceeds the number of requests; the copy detaches the result
        // from the list all.
        return new ArrayList<>(all.subList(count, all.size()));
    }

    static Transport start() {
        // setup drives the activity through create, start and resume until it is visible.
        return Robolectric.buildActivity(Transport.class).setup().get();
    }

    static Transport startInCity(String cityId) throws Exception {
        Transport activity = start();
        // The city dialog is answered only after the station list has some entries.
        assertTrue(Await.until(() -> list(activity).getStationsAll().size() > 0, 10000));
        CityProvider cities = CityProvider.getInstance();
        // The dialog's item position is taken as the index of the city's name in getCityNames, so
        // the dialog must list the cities in that order.
        int position = Arrays.asList(cities.getCityNames()).indexOf(cities.getCityById(cityId).getName());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position);
        awaitStations(activity, cityId);
        return activity;
    }

    static void awaitStations(Transport activity, String cityId) throws Exception {
        // Names come from the city's XML resource, and the wait holds until the app's list has
        // exactly these names in the same order.
        List<String> expected = shippedNames(activity, cityId);
        assertTrue(Await.until(() -> names(list(activity).getStationsAll()).equals(expected), 10000));
    }

    /** A location fix from the device's GPS. */
    static void fix(Transport activity, double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        // The shadow's simulateLocation delivers the fix to the listeners registered with the
        // location manager.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** Picks From in the From tab and To in the To tab by tapping their rows, then opens the Route tab. */
    static ConnectionUpdateListAdapter route(Transport activity, String from, String to) {
        // Rows are computed once from the From list's adapter and reused for the To list, which
        // matches only as long as both lists show the same sections.
        StationUptadeListAdapter list = list(activity);
        TabHost tabs = (TabHost) activity.findViewById(R.id.tabhost);
        tabs.setCurrentTabByTag(Transport.TAB_ID_FROM);
        activity.getFromList().performItemClick(null, row(list, from), 0);
        tabs.setCurrentTabByTag(Transport.TAB_ID_TO);
        activity.getToList().performItemClick(null, row(list, to), 0);
        tabs.setCurrentTabByTag(Transport.TAB_ID_CONNECTION);
        return routes(activity);
    }

    /** Opens the map the way menu Map does and builds the activity that the app's intent starts. */
    static ActivityController<TransportMap> map(Transport activity) {
        shadowOf(activity).clickMenuItem(R.id.menu_map);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(TransportMap.class, intent).setup();
    }

    static ConnectionUpdateListAdapter routes(Transport activity) {
        return (ConnectionUpdateListAdapter) routeList(activity).getAdapter();
    }

    static ListView routeList(Transport activity) {
        TabHost tabs = (TabHost) activity.findViewById(R.id.tabhost);
        // The connection tab's list is read from its spec through the shadow, because the tab
        // host's content frame is not filled under Robolectric.
        return (ListView) shadowOf(shadowOf(tabs).getSpecByTag(Transport.TAB_ID_CONNECTION)).getContentView();
    }

    /** The row of a station of the all section in the list's current mode. */
    static int row(StationUptadeListAdapter list, String name) {
        // The list shows the around and starred rows before the all section, so the index within
        // all is shifted by getAroundStarredSize. For example, 5 such rows and index 2 give row 7;
        // a missing name gives indexOf -1, which is row 4 here.
        return names(list.getStationsAll()).indexOf(name) + list.getAroundStarredSize();
    }

    static StationUptadeListAdapter list(Transport activity) {
        return (StationUptadeListAdapter) activity.getFromList().getAdapter();
    }

    static List<String> names(List<? extends Station> stations) {
        List<String> result = new ArrayList<>();
        // Iterates over a copy, so the list the app updates from other threads is read once.
        for (Station station : new ArrayList<>(stations)) {
            result.add(station.getName());
        }
        return result;
    }

    static List<String> shippedNames(Transport activity, String cityId) throws Exception {
        XmlResourceParser parser = activity.getResources().getXml(
                activity.getResources().getIdentifier(cityId, "xml", activity.getPackageName()));
        List<String> result = new ArrayList<>();
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            // Every s tag contributes its name attribute, in document order.
            if (event == XmlPullParser.START_TAG && parser.getName().equals("s")) {
                result.add(parser.getAttributeValue(null, "name"));
            }
        }
        return result;
    }
}
