/*
 * Runs the app once end to end after a first-run city choice and a location fix, prints what the
 * main screen shows, then renders the window into a PNG. Rendering uses Robolectric's native
 * graphics mode, so the views are really drawn. Before drawing, it moves the tab indicators and
 * the current tab's content into the views where Android would place them.
 */
package com.fenvalix.transport;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the system would (README: mvn -q test -Dtest=Launch) against the timetable
 * stand-in: a first run in which the user picks Praha and the device reports a fix near Muzeum. It
 * prints what the main screen shows and saves a screenshot to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        // Touching App here runs its static initializer, which starts the timetable server and
        // sets the proxy properties printed next.
        App.TIMETABLE.requests();
        System.out.println("Timetable stand-in at " + System.getProperty("http.proxyHost") + ":" + System.getProperty("http.proxyPort"));
        Transport activity = Robolectric.buildActivity(Transport.class).setup().get();
        // The result of this wait is not checked, so a slow start carries on to the dialog anyway.
        Await.until(() -> activity.getFromList().getAdapter().getCount() > 0, 10000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " (first run), choosing Praha");
        // Item 1 is the city that the awaitStations call below expects.
        shadowOf(dialog).clickOnItem(1);
        App.awaitStations(activity, "praha");
        System.out.println("Location fix near Muzeum");
        App.fix(activity, 50.0790, 14.4306);
        // Gives the looper and background threads four seconds to react to the fix; no condition
        // ends the wait early.
        Await.until(() -> false, 4000);
        TabHost tabs = (TabHost) activity.findViewById(R.id.tabhost);
        // Children 1 to 3 of the tab host are read through text, which descends into first
        // children until it finds a TextView.
        System.out.println("Tabs: " + text(tabs.getChildAt(1)) + " | " + text(tabs.getChildAt(2)) + " | " + text(tabs.getChildAt(3))
                + " (current: " + tabs.getCurrentTabTag() + ")");
        System.out.println("From: " + text(activity.findViewById(R.id.from)) + "    To: " + text(activity.findViewById(R.id.to)));
        ListView list = activity.getFromList();
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, list);
            // An empty header is skipped, so a heading line appears only for rows whose header
            // view has text.
            String header = text(row.findViewById(R.id.header));
            if (!header.isEmpty()) {
                System.out.println("[" + header + "]");
            }
            System.out.println("  " + text(row.findViewById(R.id.name)) + " " + text(row.findViewById(R.id.additional_info))
                    + " " + text(row.findViewById(R.id.line)) + " " + text(row.findViewById(R.id.direction)) + " " + text(row.findViewById(R.id.minutes)));
        }

        // What the host's ShadowTabHost skips in addTab: Android puts each indicator into the
        // TabWidget and the current tab's content into the tabcontent frame.
        for (String tag : new String[] {Transport.TAB_ID_FROM, Transport.TAB_ID_TO, Transport.TAB_ID_CONNECTION}) {
            View indicator = shadowOf(shadowOf(tabs).getSpecByTag(tag)).getIndicatorAsView();
            ((ViewGroup) indicator.getParent()).removeView(indicator);
            // Zero width with equal weight splits the tab widget evenly among the three
            // indicators.
            tabs.getTabWidget().addView(indicator, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        ((FrameLayout) activity.findViewById(android.R.id.tabcontent)).addView(tabs.getCurrentView());
        // Half a second of looper time lets layout and drawing settle before the capture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero size would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // The quality of 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }

    /**
     * Returns a TextView's text, otherwise recurses into the first child of a view group,
     * otherwise returns empty; a null view also gives empty, since instanceof fails.
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof android.view.ViewGroup && ((android.view.ViewGroup) view).getChildCount() > 0) {
            return text(((android.view.ViewGroup) view).getChildAt(0));
        }
        return "";
    }
}
