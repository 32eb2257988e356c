/*
 * Checks the background update chain from boot to service. A boot broadcast schedules an alarm,
 * and the alarm's intent must resolve to a declared service. ContentUpdateWatcher, run once with
 * that intent, stops itself and starts ContentUpdaterService with the e-guide feed URL. The
 * server's e-guide file is raised to version 4 before the broadcast, so the watcher finds the
 * cached e-guide behind.
 */
package com.dorlezo.medicapp.content_update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;

import com.dorlezo.medicapp.MedicApplication;
import com.dorlezo.medicapp.TestSupport;
import com.dorlezo.medicapp.api.ApiConstants;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class BackgroundUpdateTest {

    private MedicApplication app;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = TestSupport.app();
    }

    /** Boot sets the watcher alarm; the watcher, logged in and behind the server, starts the content update. */
    @Test
    public void bootAlarmWatcherStartsTheContentUpdate() throws Exception {
        TestSupport.loggedInWithCachedEguide();
        Path eguide = TestSupport.data().resolve("eguides/" + TestSupport.SLUG + ".json");
        JsonObject json = JsonParser.parseString(Files.readString(eguide)).getAsJsonObject();
        // Raising the server's version_number after the e-guide was cached is what puts the app
        // behind; reset restores the file for the next test.
        json.addProperty("version_number", 4);
        Files.writeString(eguide, json.toString());

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The alarm is waited for before it is taken; peekNextScheduledAlarm leaves it in place,
        // getNextScheduledAlarm then removes it.
        TestSupport.idleUntil(() -> shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm() != null);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        Intent watch = shadowOf(alarm.operation).getSavedIntent();
        // A null result would mean the alarm points at no service the package declares.
        assertNotNull(app.getPackageManager().resolveService(watch, 0));

        ServiceController<ContentUpdateWatcher> watcher = Robolectric.buildService(ContentUpdateWatcher.class, watch);
        // startCommand(0, 1) delivers the intent with no flags and start id 1.
        watcher.create().startCommand(0, 1);
        // The watcher's work counts as done when it stops itself, and only then is the started
        // service looked for.
        TestSupport.idleUntil(() -> shadowOf(watcher.get()).isStoppedBySelf());
        watcher.destroy();
        Intent[] update = new Intent[1];
        TestSupport.idleUntil(() -> (update[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(ContentUpdaterService.class.getName(), update[0].getComponent().getClassName());
        // The feed-url extra must equal the URL TestSupport used to cache the e-guide.
        assertEquals(ApiConstants.WEBSITE_URL + "/eguide/" + TestSupport.SLUG + "/", update[0].getStringExtra("feed-url"));
    }
}
