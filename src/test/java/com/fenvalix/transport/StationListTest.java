/*
 * Robolectric tests of the station list. They cover the alphabetical index over all stations, city
 * switching and its persistence, type-to-search, picking from/to by tapping, starring by long
 * press across restarts and cities, StationStore's blocking lookups, and mapping platform names to
 * stations. List positions count the around and starred sections first, so tests subtract
 * getAroundStarredSize to index into the all-stations names. Starred state is checked in three
 * places that must agree: the adapter, the store's station objects, and the database read by
 * starredNames.
 */
package com.fenvalix.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenvalix.transport.domain.Station;
import com.fenvalix.transport.gui.list.StationUptadeListAdapter;
import com.fenvalix.transport.storage.StationStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StationListTest {

    @Test
    public void startFillsAllSectionInFileOrderWithIndex() throws Exception {
        Transport activity = App.startInCity("praha");
        StationUptadeListAdapter list = App.list(activity);
        List<String> names = App.names(list.getStationsAll());

        List<Object> sections = Arrays.asList(list.getSections());
        // For each key, the row the index jumps to must be the first station with that key in file
        // order; Č and CH are keys of their own.
        for (String key : new String[] {"A", "Č", "D", "H", "CH", "I", "U", "Š"}) {
            int row = list.getPositionForSection(sections.indexOf(key));
            // Adapter rows begin with the around and starred sections, so their size is subtracted
            // to reach the all-stations name.
            String first = names.get(row - list.getAroundStarredSize());
            assertEquals(key, new Station(first).getKey());
            assertEquals(first, names.stream().filter(n -> new Station(n).getKey().equals(key)).findFirst().get());
        }
        // "Ďáblice" is filed under D, "Újezd" under U; "Chodov" is not under C.
        assertEquals("Ďáblice", names.get(list.getPositionForSection(sections.indexOf("D")) - list.getAroundStarredSize()));
        assertEquals("Újezd", names.get(list.getPositionForSection(sections.indexOf("U")) - list.getAroundStarredSize()));
        assertEquals("Čechův most", names.get(list.getPositionForSection(sections.indexOf("C")) - list.getAroundStarredSize()));
    }

    @Test
    public void choosingCityReloadsOnlyItsStationsAndIsRestored() throws Exception {
        Transport activity = App.startInCity("praha");
        shadowOf(activity).clickMenuItem(R.id.menu_city);
        AlertDialog cities = ShadowAlertDialog.getLatestAlertDialog();
        // Item 2 of the city dialog is the city that awaitStations then expects, brno.
        shadowOf(cities).clickOnItem(2);
        App.awaitStations(activity, "brno");
        // The chosen city is saved under lastCityId, and Prague's stations are gone from the
        // store.
        assertEquals("brno", activity.getSharedPreferences(Transport.PREFERENCES, Context.MODE_PRIVATE).getString("lastCityId", null));
        assertNull(activity.getStationStore().getStationsAllMap().get("Muzeum"));

        // Cleared so the null check below sees only dialogs from the restart; the saved city means
        // no city prompt appears.
        ShadowAlertDialog.reset();
        Transport restarted = App.start();
        App.awaitStations(restarted, "brno");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void typingSelectsFirstMatchIgnoringDiacriticsAndRestartsWhenShortened() throws Exception {
        Transport activity = App.startInCity("praha");
        EditText search = (EditText) activity.findViewById(R.id.search_box);
        TextView from = (TextView) activity.findViewById(R.id.from);
        // Each longer prefix keeps matching; "mus" stops at Můstek because ů matches u.
        for (String typed : new String[] {"m", "mu", "mus"}) {
            search.setText(typed);
        }
        assertEquals("Můstek", from.getText().toString());
        // "muz" moves on to Muzeum. Shortening back to "mu" searches from the top again, so it
        // returns to Můstek rather than staying on Muzeum.
        search.setText("muz");
        assertEquals("Muzeum", from.getText().toString());
        search.setText("mu");
        assertEquals("Můstek", from.getText().toString());
    }

    @Test
    public void tappingRowsPicksFromAndToAndRevertSwapsThem() throws Exception {
        Transport activity = App.startInCity("praha");
        StationUptadeListAdapter list = App.list(activity);
        tap(activity.getFromList(), App.row(list, "Florenc"));
        ((TabHost) activity.findViewById(R.id.tabhost)).setCurrentTabByTag(Transport.TAB_ID_TO);
        tap(activity.getToList(), App.row(list, "Muzeum"));

        TextView from = (TextView) activity.findViewById(R.id.from);
        TextView to = (TextView) activity.findViewById(R.id.to);
        assertEquals("Florenc", from.getText().toString());
        assertEquals("Muzeum", to.getText().toString());
        // Revert swaps both text fields and also moves the to-list selection to the old from
        // station.
        activity.findViewById(R.id.revert).performClick();
        assertEquals("Muzeum", from.getText().toString());
        assertEquals("Florenc", to.getText().toString());
        assertEquals("Florenc", list.getToSelection().getName());
    }

    @Test
    public void longPressStarsAndUnstarsAndSelectsThePressedStationAndStarsSurviveRestart() throws Exception {
        Transport activity = App.startInCity("praha");
        StationUptadeListAdapter list = App.list(activity);
        // A fix near Florenc, so it appears among the around stations.
        App.fix(activity, 50.0907, 14.4393);
        assertTrue(Await.until(() -> App.names(list.getStationsAround()).contains("Florenc"), 15000));
        int row = App.names(list.getStationsAround()).indexOf("Florenc");
        // A long press both stars the station and selects it as from.
        longPress(activity.getFromList(), row);

        assertEquals("Florenc", ((TextView) activity.findViewById(R.id.from)).getText().toString());
        assertEquals(Arrays.asList("Florenc"), starredNames(activity));
        assertEquals("Florenc", list.getStationsStarred().get(0).getName());
        assertTrue(activity.getStationStore().getStationsAllMap().get("Florenc").isStarred());

        // A fresh start without a fix, to show the star is read back from storage.
        Transport restarted = App.start();
        App.awaitStations(restarted, "praha");
        StationUptadeListAdapter restartedList = App.list(restarted);
        assertTrue(Await.until(() -> restartedList.getStationsStarred().size() == 1, 5000));
        assertTrue(restarted.getStationStore().getStationsAllMap().get("Florenc").isStarred());

        // With no fix, the starred section starts right after the around rows, so this position is
        // the Florenc row. Pressing it again unstars Florenc but still selects it.
        longPress(restarted.getFromList(), restartedList.getStationsAround().size());
        assertEquals("Florenc", ((TextView) restarted.findViewById(R.id.from)).getText().toString());
        assertTrue(starredNames(restarted).isEmpty());
        assertTrue(restartedList.getStationsStarred().isEmpty());
        assertFalse(restarted.getStationStore().getStationsAllMap().get("Florenc").isStarred());
    }

    @Test
    public void aNameStarredInOneCityIsStarredInAnotherToo() throws Exception {
        Transport activity = App.startInCity("praha");
        // Stars are stored by name. After long presses in both cities, the database must hold
        // exactly one starred entry for this name.
        longPress(activity.getFromList(), App.row(App.list(activity), "Hlavní nádraží"));
        shadowOf(activity).clickMenuItem(R.id.menu_city);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        App.awaitStations(activity, "brno");
        longPress(activity.getFromList(), App.row(App.list(activity), "Hlavní nádraží"));
        assertEquals(Arrays.asList("Hlavní nádraží"), starredNames(activity));
    }

    @Test
    public void stationLookupDoesNotWaitForMarkedPlacesStillLoading() throws Exception {
        StationStore store = new StationStore();
        store.addStation(new Station("Florenc"));
        // Only all-stations loading is signalled; marked places never are, so the place lookup
        // stays blocked.
        store.notifyAllStationsLoaded();
        Thread placeLookup = new Thread(() -> store.getMarkedLocationByNameWithWait("Home"));
        placeLookup.start();
        // WAITING confirms the place lookup is parked before the station lookup starts.
        assertTrue(Await.until(() -> placeLookup.getState() == Thread.State.WAITING, 5000));
        FutureTask<Station> stationLookup = new FutureTask<>(() -> store.getStationByNameWithWait("Florenc"));
        new Thread(stationLookup).start();
        try {
            // The station lookup must return within 5 s while the other thread is still blocked,
            // so the two waits are independent.
            assertEquals("Florenc", stationLookup.get(5, TimeUnit.SECONDS).getName());
        } finally {
            // Releases the thread still blocked on marked places.
            placeLookup.interrupt();
        }
    }

    @Test
    public void platformNamesTranslateToSharedStation() throws Exception {
        Transport activity = App.startInCity("praha");
        for (String platform : new String[] {"Florenc - B", "Florenc - C", "Muzeum - A", "Muzeum - C", "Můstek - A", "Můstek - B"}) {
            // The store maps a platform to the name before " - ", e.g. "Florenc - B" to "Florenc".
            assertEquals(platform.substring(0, platform.indexOf(" - ")), activity.getStationStore().getStationByNameWithWait(platform).getName());
        }
        // A platform of a station not in the store gives null.
        assertNull(activity.getStationStore().getStationByNameWithWait("Anděl - B"));
    }

    private static void tap(ListView list, int position) {
        list.performItemClick(null, position, position);
    }

    /**
     * The listener is called directly with a null view, the same way a long press would reach it.
     */
    private static void longPress(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
    }

    private static List<String> starredNames(Transport activity) {
        // Reads starred stations straight from the database, independent of the adapter and store.
        return App.names(activity.getDbAdapter().stationsFromCursor(activity.getDbAdapter().listStationsStarred()));
    }
}
