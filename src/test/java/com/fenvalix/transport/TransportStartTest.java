package com.fenvalix.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TabHost;

import java.lang.reflect.Field;

import com.fenvalix.common.error.ErrorReporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TransportStartTest {

    @Test
    public void firstRunShowsCityDialogAndThreeTabs() {
        Transport activity = App.start();

        AlertDialog cities = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(cities.isShowing());
        assertEquals(14, cities.getListView().getAdapter().getCount());
        TabHost tabs = (TabHost) activity.findViewById(R.id.tabhost);
        for (String tag : new String[] {Transport.TAB_ID_FROM, Transport.TAB_ID_TO, Transport.TAB_ID_CONNECTION}) {
            assertNotNull(shadowOf(tabs).getSpecByTag(tag));
        }
    }

    @Test
    public void uncaughtExceptionIsOfferedAsEmail() throws Exception {
        // The reporter is set up once per process; this test's app is to be the one that sets it up.
        Field reporter = ErrorReporter.class.getDeclaredField("instance");
        reporter.setAccessible(true);
        reporter.set(null, null);
        App.start();
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        crashing.start();
        crashing.join();

        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("IllegalStateException: boom"));
    }
}
