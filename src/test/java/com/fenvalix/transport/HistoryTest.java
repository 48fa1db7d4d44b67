/*
 * Robolectric tests of the search history. Choosing a route stores one record in the database, a
 * repeated visit to the route tab does not add another, and after a new activity starts, the
 * stored history picks the To station and reorders the starred rows. A second test writes records
 * with stations, marked places, temporary locations and a missing search position, then checks
 * that reading them back restores each kind.
 */
package com.fenvalix.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenvalix.transport.domain.MarkedLocation;
import com.fenvalix.transport.domain.Station;
import com.fenvalix.transport.domain.TemporaryLocation;
import com.fenvalix.transport.favorites.SearchHistoryRecord;
import com.fenvalix.transport.gui.component.GenericDialog;
import com.fenvalix.transport.gui.list.StationUptadeListAdapter;
import com.fenvalix.transport.location.LocationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Each row reads as from_name, '>', to_name, a space and the count; for example,
     * SMuzeum>SFlorenc 1 for the route searched once.
     */
    private static List<String> history(Transport activity) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = activity.getDbAdapter().listAllSearchHistoryRecords()) {
            while (c.moveToNext()) {
                rows.add(c.getString(c.getColumnIndex("from_name")) + ">" + c.getString(c.getColumnIndex("to_name"))
                        + " " + c.getInt(c.getColumnIndex("count")));
            }
        }
        return rows;
    }

    private static List<String> starredRows(Transport activity, ListView list) {
        StationUptadeListAdapter adapter = App.list(activity);
        List<String> names = new ArrayList<>();
        // Starred rows follow the around rows and end at getAroundStarredSize. Each is rendered
        // through getView and its name view is read, so the check covers what the row actually
        // shows.
        for (int row = adapter.getStationsAround().size(); row < adapter.getAroundStarredSize(); row++) {
            names.add(((TextView) adapter.getView(row, null, list).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    @Test
    public void searchIsRecordedOnceADayAndDrivesSuggestionsAfterRestart() throws Exception {
        Transport activity = App.startInCity("praha");
        StationUptadeListAdapter list = App.list(activity);
        ListView fromList = activity.getFromList();
        for (String name : new String[] {"Muzeum", "Florenc", "Anděl"}) {
            int row = App.row(list, name);
            // A long press on a station row stars it.
            fromList.getOnItemLongClickListener().onItemLongClick(fromList, null, row, row);
        }
        App.route(activity, "Muzeum", "Florenc");
        // The record appears asynchronously, hence the wait.
        assertTrue(Await.until(() -> history(activity).equals(List.of("SMuzeum>SFlorenc 1")), 10000));
        TabHost tabs = (TabHost) activity.findViewById(R.id.tabhost);
        tabs.setCurrentTabByTag(Transport.TAB_ID_FROM);
        // Leaving and reopening the route tab shows the same route again, which must not add a row
        // or raise the count.
        tabs.setCurrentTabByTag(Transport.TAB_ID_CONNECTION);
        // Runs the looper and background work for a full second with no exit condition, so a late
        // second write would show up before the assertion.
        Await.until(() -> false, 1000);
        assertEquals(List.of("SMuzeum>SFlorenc 1"), history(activity));

        // A fresh activity on the same Robolectric application reads the history and starred
        // stations stored by the first one.
        Transport restarted = App.start();
        App.awaitStations(restarted, "praha");
        StationUptadeListAdapter restartedList = App.list(restarted);
        assertTrue(Await.until(() -> restartedList.getStationsStarred().size() == 3, 5000));
        // Before any selection, the starred rows are in name order.
        assertEquals(List.of("Anděl", "Florenc", "Muzeum"), starredRows(restarted, restarted.getFromList()));
        // Selecting Muzeum as From lets the history fill To with Florenc, the only destination
        // searched from it.
        restarted.getFromList().performItemClick(null, App.row(restartedList, "Muzeum"), 0);

        assertTrue(Await.until(() -> "Florenc".equals(((TextView) restarted.findViewById(R.id.to)).getText().toString()), 10000));
        // To was filled by the app, not by a tap.
        assertFalse(restartedList.isToSelectedByUser());
        // With Muzeum chosen, the From list moves Muzeum to the top and the To list moves Florenc
        // to the top, with the other rows kept in name order.
        assertEquals(List.of("Muzeum", "Anděl", "Florenc"), starredRows(restarted, restarted.getFromList()));
        ((TabHost) restarted.findViewById(R.id.tabhost)).setCurrentTabByTag(Transport.TAB_ID_TO);
        assertEquals(List.of("Florenc", "Anděl", "Muzeum"), starredRows(restarted, restarted.getToList()));
    }

    @Test
    public void recordsWithEachKindOfLocationSurviveTheDatabase() throws Exception {
        Transport activity = App.startInCity("praha");
        // The marked place is starred through the activity, so it is in the station store and can
        // be resolved by name later.
        MarkedLocation home = activity.starLocation("Home", new LocationInfo(50.08, 14.42), new GenericDialog(activity));
        Station muzeum = activity.getStationStore().getStationByNameWithWait("Muzeum");
        Station florenc = activity.getStationStore().getStationByNameWithWait("Florenc");
        // A fixed timestamp keeps the records' text stable.
        Date searched = new Date(1765870200000L);
        List<SearchHistoryRecord> stored = List.of(
                new SearchHistoryRecord(new LocationInfo(50.079, 14.43), searched, searched, muzeum, home),
                new SearchHistoryRecord(null, searched, searched, new TemporaryLocation(50.1, 14.5), florenc));
        for (SearchHistoryRecord record : stored) {
            // Each record takes the id the insert returns before it is compared with the rows read
            // back.
            record.setId(activity.getDbAdapter().insertSearchHistoryRecord(record));
        }

        List<SearchHistoryRecord> read = new ArrayList<>();
        try (Cursor c = activity.getDbAdapter().listAllSearchHistoryRecords()) {
            while (c.moveToNext()) {
                read.add(activity.getDbAdapter().searchHistoryRecordFromCursor(c));
            }
        }
        // Comparing the toString output checks at once every field the records print.
        assertEquals(stored.toString(), read.toString());
        // Stations and marked places come back as the very instances held in the store, not as
        // copies.
        assertSame(muzeum, read.get(0).getFrom());
        assertSame(home, read.get(0).getTo());
        assertEquals(50.079, read.get(0).getSearchedAtLocation().getLat(), 1e-9);
        assertNull(read.get(1).getSearchedAtLocation());
        // A temporary location is rebuilt from its stored coordinates as a new TemporaryLocation.
        assertEquals(TemporaryLocation.class, read.get(1).getFrom().getClass());
        assertEquals(14.5, read.get(1).getFrom().getLon(), 1e-9);
        assertSame(florenc, read.get(1).getTo());
    }
}
