/*
 * Robolectric tests of the nearby-stations list and the route tab, each driving a started activity
 * set to Prague. A test feeds in a location fix or a from/to pair, then polls with Await.until
 * until background loading settles before it reads adapter state and rendered rows. Departure rows
 * must show an "n/total" counter that advances on tap. Route results must show a header, a first
 * section with its icon, and a trailing next-routes row. A missing destination must raise an alert
 * instead of a request. One test shifts the JVM-wide default time zone, so it restores it in
 * finally.
 */
package com.fenvalix.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvalix.transport.domain.Connection;
import com.fenvalix.transport.domain.LineHolder;
import com.fenvalix.transport.domain.Station;
import com.fenvalix.transport.gui.list.ConnectionUpdateListAdapter;
import com.fenvalix.transport.gui.list.StationUptadeListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class NearbyAndRouteTest {

    @Test
    public void fixNearMuzeumFillsAroundWithDeparturesAndTapPages() throws Exception {
        Transport activity = App.startInCity("praha");
        StationUptadeListAdapter list = App.list(activity);
        App.fix(activity, 50.0790, 14.4306);
        // The around list holds the current-location marker plus AROUND_COUNT stations. The wait
        // also requires every real station to have non-null departures, so the rows read below
        // render loaded data.
        assertTrue(Await.until(() -> list.getStationsAround().size() == 1 + Transport.AROUND_COUNT
                && list.getStationsAround().stream().skip(1).allMatch(s -> list.getLineHolder(s) != null), 15000));

        // Index 0 is always the current-location entry, so the nearest station sits at index 1;
        // the fix 50.0790, 14.4306 makes that Muzeum.
        assertEquals(Transport.STATION_CURRENT_LOCATION, list.getStationsAround().get(0));
        assertEquals("Muzeum", list.getStationsAround().get(1).getName());
        Station muzeum = list.getStationsAround().get(1);
        LineHolder departures = list.getLineHolder(muzeum);
        assertTrue(departures.hasLine());
        ListView rows = activity.getFromList();
        View row = list.getView(1, null, rows);
        // additional_info shows the displayed departure's position over the total count and starts
        // at 1.
        assertEquals("1/" + departures.size(), ((TextView) row.findViewById(R.id.additional_info)).getText().toString());
        String firstLine = ((TextView) row.findViewById(R.id.minutes)).getText().toString();

        // Tapping a station row pages to its next departure. The row is built again with getView
        // because the counter is only read when a view is made, and it should now say 2.
        rows.performItemClick(null, 1, 1);
        row = list.getView(1, null, rows);
        assertEquals("2/" + departures.size(), ((TextView) row.findViewById(R.id.additional_info)).getText().toString());
        // The departures must come from a timetable request that names the station as odkud.
        assertTrue(App.TIMETABLE.requests().stream().anyMatch(r -> r.contains("odkud=Muzeum&datum")));
    }

    @Test
    public void departuresJustAfterMidnightAreAheadNotDue() throws Exception {
        // Kept so the finally block can put it back; otherwise later tests would run in the
        // shifted zone.
        TimeZone zone = TimeZone.getDefault();
        long day = 24 * 3600000L;
        // A zone in which it is 23:58 now: Muzeum's next departures are 23:58, 0:00, 0:02, then the morning's.
        long offset = Math.floorMod((23 * 60 + 58) * 60000L - System.currentTimeMillis() + day / 2, day) - day / 2;
        // The offset is at most 43,200,000 ms in size, so the int cast cannot overflow.
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "Late"));
        try {
            Transport activity = App.startInCity("praha");
            StationUptadeListAdapter list = App.list(activity);
            App.fix(activity, 50.0790, 14.4306);
            assertTrue(Await.until(() -> list.getStationsAround().size() > 1 && list.getLineHolder(list.getStationsAround().get(1)) != null, 15000));
            int count = list.getLineHolder(list.getStationsAround().get(1)).size();

            ListView rows = activity.getFromList();
            list.getView(1, null, rows);
            rows.performItemClick(null, 1, 1);
            View row = list.getView(1, null, rows);
            // One tap must advance exactly one step even though the upcoming departures cross
            // midnight.
            assertEquals("2/" + count, ((TextView) row.findViewById(R.id.additional_info)).getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void routeTabListsConnectionsWithProgressAndNextRoutes() throws Exception {
        Transport activity = App.startInCity("praha");
        ConnectionUpdateListAdapter routes = App.route(activity, "Muzeum", "Florenc");
        ProgressBar progress = activity.getProgressBar();
        // The progress bar must first appear, which shows the search runs in the background. The
        // next wait then needs all six connections and the bar hidden again.
        assertTrue(Await.until(() -> progress.getVisibility() == View.VISIBLE, 5000));
        assertTrue(Await.until(() -> routes.getConnections().size() == 6 && progress.getVisibility() == View.GONE, 20000));

        ListView rows = App.routeList(activity);
        View header = routes.getView(0, null, rows);
        // Row 0 is a header joining the first and last platform names with an arrow; row 1 is the
        // first section, with line C and drawable u.
        assertEquals("Muzeum - C \u2192 Florenc - C", ((TextView) header.findViewById(R.id.connection_header)).getText().toString());
        View section = routes.getView(1, null, rows);
        assertEquals("C", ((TextView) section.findViewById(R.id.line)).getText().toString());
        assertEquals(R.drawable.u, shadowOf(((ImageView) section.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
        String departure = routes.getConnections().get(0).getDepartureTimeString();
        assertTrue(((TextView) section.findViewById(R.id.minutes)).getText().toString().startsWith(departure));
        // The last adapter position is always the next-routes button, not a connection.
        View next = routes.getView(routes.getCount() - 1, null, rows);
        assertEquals(activity.getString(R.string.button_next_routes), ((TextView) next.findViewById(R.id.caption)).getText().toString());

        Connection last = routes.getConnections().get(5);
        // Tapping the button fetches more, which takes the list from 6 to 11 connections.
        rows.performItemClick(null, routes.getCount() - 1, 0);
        assertTrue(Await.until(() -> routes.getConnections().size() == 11 && progress.getVisibility() == View.GONE, 20000));
        // The condition never holds, so the call just spends its timeout, giving the finished
        // search time to write its counter.
        Await.until(() -> false, 500);
        // "pumpdr_ad" goes up once per finished search, so the first search and the next-routes
        // load give 2.
        assertEquals(2, activity.getSharedPreferences(Transport.PREFERENCES, 0).getInt("pumpdr_ad", 0));
        // The first appended connection must depart after the old last one, or else have a
        // departure value under 400.
        assertTrue(routes.getConnections().get(6).getDeparture() > last.getDeparture() || routes.getConnections().get(6).getDeparture() < 400);
    }

    @Test
    public void routeWithoutToShowsMessageAndSendsNothing() throws Exception {
        Transport activity = App.startInCity("praha");
        // A baseline count, so only requests made after the tab switch are inspected.
        int before = App.TIMETABLE.requests().size();
        ((TabHost) activity.findViewById(R.id.tabhost)).setCurrentTabByTag(Transport.TAB_ID_CONNECTION);
        assertTrue(Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && activity.getString(R.string.error_route_not_set_to).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()), 5000));
        // No request may carry kam=, because no destination was set.
        assertTrue(App.requestsSince(before).stream().noneMatch(r -> r.contains("kam=")));
    }
}
