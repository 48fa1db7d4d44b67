/*
 * Robolectric tests of what follows a finished route search. They cover the per-connection dialog
 * (map, search again from that time, copy, mail, SMS), the travel-time picker, the proxy flag,
 * trial ads, the set of requests one search makes, and how the route adapter filters and orders
 * added connections. The searched helper runs the Muzeum→Florenc search, waits for six results and
 * a hidden progress bar, and stores the requests it caused in the static searchRequests. Tests
 * read that field only after calling searched. The proxy test changes a static flag, so it resets
 * it in finally.
 */
package com.fenvalix.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenvalix.transport.domain.Connection;
import com.fenvalix.transport.domain.Line;
import com.fenvalix.transport.gui.list.ConnectionUpdateListAdapter;
import com.fenvalix.transport.gui.task.command.AddConnectionCommand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RouteActionsTest {

    /**
     * The baseline is taken before the search so requestsSince returns only this search's
     * requests.
     */
    private static ConnectionUpdateListAdapter searched(Transport activity) throws Exception {
        int before = App.TIMETABLE.requests().size();
        ConnectionUpdateListAdapter routes = App.route(activity, "Muzeum", "Florenc");
        assertTrue(Await.until(() -> routes.getConnections().size() == 6
                && activity.getProgressBar().getVisibility() == View.GONE, 20000));
        // A condition that never holds, used as a 300 ms pause so trailing requests are recorded
        // before they are captured.
        Await.until(() -> false, 300);
        searchRequests = App.requestsSince(before);
        return routes;
    }

    /**
     * Overwritten by every call to searched, so it holds only the latest search's requests.
     */
    private static List<String> searchRequests;

    /**
     * Tapping a connection row opens its dialog. The latest alert dialog is the one just opened,
     * so it is returned for the caller to click items on.
     */
    private static AlertDialog tapConnection(Transport activity, int row) {
        App.routeList(activity).performItemClick(null, row, row);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void connectionDialogOffersNextRouteSharingAndMap() throws Exception {
        Transport activity = App.startInCity("praha");
        ConnectionUpdateListAdapter routes = searched(activity);
        Connection first = routes.getConnections().get(0);
        Line section = first.getLines().get(0);

        // Item 2, then item 2 of the follow-up dialog, puts the first section on the clipboard as
        // from(dep)-C->(arr)to, followed by ", \n " and the app signature.
        shadowOf(tapConnection(activity, 0)).clickOnItem(2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(section.getFrom() + "(" + section.getDepartureTimeString() + ")-C->(" + section.getArrivalTimeString() + ")"
                + section.getTo() + ", \n " + activity.getString(R.string.app_signature), clipboard.getText().toString());

        // Item 3, then item 0, starts a chooser; the ACTION_SEND intent is the one wrapped in
        // EXTRA_INTENT.
        shadowOf(tapConnection(activity, 0)).clickOnItem(3);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // Splitting on ", \n" gives one more piece than there are separators, so the minus one
        // counts six separator marks in the mailed text.
        assertEquals(6, mail.getStringExtra(Intent.EXTRA_TEXT).split(", \n").length - 1);

        shadowOf(tapConnection(activity, 0)).clickOnItem(3);
        // Item 1 of the same share dialog builds an SMS intent whose body begins like the
        // clipboard text.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent sms = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertTrue(sms.getStringExtra("sms_body").startsWith(section.getFrom() + "(" + section.getDepartureTimeString() + ")"));

        int before = App.TIMETABLE.requests().size();
        // Item 1 of the connection dialog searches again from that connection's departure time.
        // The colon is URL-encoded in the request, so 07:30 becomes 07%3A30.
        shadowOf(tapConnection(activity, 0)).clickOnItem(1);
        String cas = new SimpleDateFormat("HH:mm").format(first.getDepartureDate()).replace(":", "%3A");
        assertTrue(Await.until(() -> App.requestsSince(before).stream()
                .anyMatch(r -> r.contains("odkud=Muzeum&kam=Florenc") && r.contains("cas=" + cas)), 10000));

        // Item 0 opens the map activity for the connection.
        shadowOf(tapConnection(activity, 0)).clickOnItem(0);
        assertEquals(TransportMap.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chosenTravelTimeIsWhatRequestsCarryUntilCurrent() throws Exception {
        Transport activity = App.startInCity("praha");
        searched(activity);
        shadowOf(activity).clickMenuItem(R.id.menu_time);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(2027, 0, 15);
        ((TimePicker) picker.findViewById(R.id.time_picker)).setCurrentHour(7);
        ((TimePicker) picker.findViewById(R.id.time_picker)).setCurrentMinute(30);
        int before = App.TIMETABLE.requests().size();
        // Confirming repeats the last search with the chosen date and time in the request.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Await.until(() -> App.requestsSince(before).stream()
                .anyMatch(r -> r.contains("kam=Florenc&datum=15.1.2027&cas=07%3A30")), 10000));

        shadowOf(activity).clickMenuItem(R.id.menu_time);
        int after = App.TIMETABLE.requests().size();
        // The negative button resets the travel time to now, checked to within 1 s, and the next
        // search then uses today's date.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(Await.until(() -> Math.abs(activity.getTime().getTime() - System.currentTimeMillis()) < 1000, 2000));
        // d.M.yyyy has no leading zeros, matching the datum format in requests.
        String today = new SimpleDateFormat("d.M.yyyy").format(new Date());
        assertTrue(Await.until(() -> App.requestsSince(after).stream()
                .anyMatch(r -> r.contains("kam=Florenc&datum=" + today)), 10000));
    }

    @Test
    public void standInReplyTurnsProxyOffAndProxiedRequestsStillGiveResults() throws Exception {
        // The proxy flag is static, so it stays set across activity starts and must be reset.
        Transport.setUseProxy(true);
        Transport activity = App.startInCity("praha");
        // With the proxy on at start-up, the reply the app gets turns the flag off, and a direct
        // Muzeum→Florenc request follows.
        assertTrue(Await.until(() -> !Transport.isUseProxy(), 10000));
        assertTrue(App.TIMETABLE.requests().stream().anyMatch(r -> r.startsWith("http://m.jizdnirady.idnes.cz/ConnMHD.aspx?JR=Praha&odkud=Muzeum&kam=Florenc")));

        Transport.setUseProxy(true);
        try {
            searched(activity);
            // Every request of a search made with the proxy forced on must use the proxy prefix,
            // in either the single- or double-slash form.
            assertTrue(searchRequests.stream().allMatch(r -> r.startsWith("http://www.google.com//gwt/x?u=") || r.startsWith("http://www.google.com/gwt/x?u=")));
        } finally {
            Transport.setUseProxy(false);
        }
    }

    @Test
    public void finishedSearchShowsImageAdTenTimesThenAdViewAndCancelOpensUnlockPage() throws Exception {
        Transport activity = App.startInCity("praha");
        SharedPreferences prefs = activity.getSharedPreferences(Transport.PREFERENCES, Context.MODE_PRIVATE);
        searched(activity);
        assertTrue(TrialFilter.getInstance().isTrial(activity));
        // The first finished search counts 1 and shows the image ad, not the text adView.
        assertEquals(1, prefs.getInt("pumpdr_ad", 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adPumpdroid).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());

        // With the counter preset to 10, the next search shows the text adView instead and leaves
        // the counter at 10.
        prefs.edit().putInt("pumpdr_ad", 10).commit();
        // clearList followed by findConnection runs the search again on the same adapter.
        App.routes(activity).clearList();
        App.routes(activity).findConnection();
        assertTrue(Await.until(() -> activity.findViewById(R.id.adView).getVisibility() == View.VISIBLE
                && ((TextView) activity.findViewById(R.id.adView)).getText().length() > 0, 20000));
        assertEquals(10, prefs.getInt("pumpdr_ad", 0));

        // Cancelling the ad opens the store page of the unlock package.
        activity.findViewById(R.id.adCancel).performClick();
        assertEquals("market://details?id=com.fenvalix.transport.unlock", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void oneSearchRepeatsOnceWithZncAndFollowsFiveNextPages() throws Exception {
        searched(App.startInCity("praha"));
        // One search must repeat its request exactly once with znc= and follow cmd=next exactly
        // five times.
        assertEquals(1, searchRequests.stream().filter(r -> r.contains("znc=")).count());
        assertEquals(5, searchRequests.stream().filter(r -> r.contains("cmd=next")).count());
    }

    @Test
    public void staleResultsAreDroppedAndArrivalsSortAfterMidnight() throws Exception {
        ConnectionUpdateListAdapter routes = searched(App.startInCity("praha"));
        // The second argument of addConnection tags a batch. When batch 2 arrives, the 22:50
        // connection from batch 1 is dropped, which is why the wait expects 3 rather than 4.
        routes.clearList();
        routes.addConnection(connection("22:50", "23:30"), 1);
        routes.addConnection(connection("23:55", "0:10"), 2);
        routes.addConnection(connection("23:10", "23:40"), 2);
        routes.addConnection(connection("23:20", "23:35"), 2);
        Await.until(() -> routes.getConnections().size() == 3, 5000);
        // Run synchronously with a 23:00 reference, so the 0:10 arrival sorts after the 23:xx ones
        // instead of first.
        new AddConnectionCommand(routes, connection("23:05", "23:15"), new SimpleDateFormat("HH:mm").parse("23:00")).run();

        List<String> arrivals = new ArrayList<>();
        for (Connection c : routes.getConnections()) {
            arrivals.add(c.getArrivalTimeString());
        }
        // Sorted by arrival, with the 23:15 connection added by the command first and the batch-1
        // connection gone.
        assertEquals(List.of("23:15", "23:35", "23:40", "0:10"), arrivals);
    }

    /**
     * Builds a single-section connection on line C between two Prague stations.
     */
    private static Connection connection(String departure, String arrival) {
        Connection connection = new Connection();
        connection.addSection(new Line("Muzeum", "Florenc", departure, arrival, "C"));
        return connection;
    }
}
