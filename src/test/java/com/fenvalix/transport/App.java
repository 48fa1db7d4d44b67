package com.fenvalix.transport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.XmlResourceParser;

import com.fenvalix.transport.domain.Station;
import com.fenvalix.transport.gui.list.StationUptadeListAdapter;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/** Starts Transport as a user would: first run, a city chosen in the dialog, its stations loaded. */
final class App {

    static Transport startInCity(String cityId) throws Exception {
        Transport activity = Robolectric.buildActivity(Transport.class).setup().get();
        assertTrue(Await.until(() -> list(activity).getStationsAll().size() > 0, 10000));
        int position = java.util.Arrays.asList(com.fenvalix.transport.domain.CityProvider.getInstance().getCityNames())
                .indexOf(com.fenvalix.transport.domain.CityProvider.getInstance().getCityById(cityId).getName());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position);
        awaitStations(activity, cityId);
        return activity;
    }

    static void awaitStations(Transport activity, String cityId) throws Exception {
        List<String> expected = shippedNames(activity, cityId);
        assertTrue(Await.until(() -> names(list(activity).getStationsAll()).equals(expected), 10000));
    }

    static StationUptadeListAdapter list(Transport activity) {
        return (StationUptadeListAdapter) activity.getFromList().getAdapter();
    }

    static List<String> names(List<? extends Station> stations) {
        List<String> result = new ArrayList<>();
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
            if (event == XmlPullParser.START_TAG && parser.getName().equals("s")) {
                result.add(parser.getAttributeValue(null, "name"));
            }
        }
        return result;
    }
}
