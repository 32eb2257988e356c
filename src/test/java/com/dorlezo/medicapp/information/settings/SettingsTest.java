/*
 * Robolectric tests for the settings screen reached from the information list. setUp logs in with
 * a cached e-guide, builds the information activity and clicks its last row, which opens Settings.
 * shown() returns whatever fragment currently sits in info_fragment, so after each click it refers
 * to the sub-screen just opened, and list() looks up android.R.id.list inside it. In the settings
 * list, row 0 opens the font sizes, row 1 is the push switch and row 2 opens the notification
 * history.
 */
package com.dorlezo.medicapp.information.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Switch;

import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.TestSupport;
import com.dorlezo.medicapp.api.ApiConstants;
import com.dorlezo.medicapp.db.MedicAppSQLiteHelper;
import com.dorlezo.medicapp.information.InformationFragmentActivity;
import com.dorlezo.medicapp.section.SectionActivity;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private InformationFragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.loggedInWithCachedEguide();
        activity = Robolectric.buildActivity(InformationFragmentActivity.class).setup().get();
        ListView info = (ListView) activity.findViewById(R.id.lvInformation);
        // The last row is Settings, as the entry order in InformationTest shows; the list has no
        // row after it.
        click(info, info.getCount() - 1);
    }

    private View shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.info_fragment).getView();
    }

    private ListView list() {
        return (ListView) shown().findViewById(android.R.id.list);
    }

    private static void click(ListView list, int position) {
        // A fresh row view from getView is passed because performItemClick needs one; the looper
        // is idled so the fragment replacement finishes before callers call shown().
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each font size is stored, marked and used by the section text. */
    @Test
    public void fontSizeIsStoredMarkedAndUsed() throws Exception {
        click(list(), 0);
        // Buttons and expected sizes pair by index. Take i = 0: small is clicked, 16 is stored,
        // small gets buttonactive and medium (index 1) gets button. At i = 2, large is clicked and
        // 20 is stored, and the other button wraps to index 0, small.
        int[] buttons = {R.id.bt_settings_small, R.id.bt_settings_medium, R.id.bt_settings_large};
        int[] sizes = {16, 18, 20};
        for (int i = 0; i < buttons.length; i++) {
            View button = shown().findViewById(buttons[i]);
            button.performClick();
            assertEquals(sizes[i], TestSupport.app().preferences.getTextSize());
            // The background is checked by the drawable resource it was created from, which the
            // shadow records.
            assertEquals(R.drawable.buttonactive, shadowOf(button.getBackground()).getCreatedFromResId());
            View other = shown().findViewById(buttons[(i + 1) % buttons.length]);
            assertEquals(R.drawable.button, shadowOf(other.getBackground()).getCreatedFromResId());
        }
        // The loop leaves large, 20, stored. A SectionActivity built without an intent shows the
        // app's current section, so the section is set first, and its CSS must carry 20px.
        TestSupport.app().setSection(TestSupport.app().getSectionFromList("gynaecology"));
        SectionActivity section = Robolectric.buildActivity(SectionActivity.class).setup().get();
        WebView text = (WebView) section.findViewById(R.id.webViewContent);
        assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("h1 { font-size:20px"));
    }

    /** The push switch turns push off, so nothing is posted, and on again. */
    @Test
    public void pushSwitchTurnsPushOffAndOn() {
        PushManager push = UAirship.shared().getPushManager();
        ((Switch) list().getChildAt(1)).performClick();
        assertFalse(push.isPushEnabled());
        Bundle alert = new Bundle();
        alert.putString(PushMessage.EXTRA_ALERT, "Ward closed");
        // An alert delivered while push is off must post no notification, so the shadow
        // NotificationManager stays at zero.
        push.deliver(new PushMessage(alert));
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        assertEquals(0, shadowOf(notifications).size());
        // Idling before the second click lets the first toggle's posted work finish.
        shadowOf(Looper.getMainLooper()).idle();
        ((Switch) list().getChildAt(1)).performClick();
        assertTrue(push.isPushEnabled());
    }

    /** The history shows the empty text when there are no messages, else lists them newest first; a tap shows one. */
    @Test
    public void notificationHistoryListsNewestFirst() {
        click(list(), 2);
        // A fresh install has no stored notifications, so the list's empty view is visible.
        assertEquals(View.VISIBLE, shown().findViewById(android.R.id.empty).getVisibility());
        // Going back to the settings list lets row 2 be clicked again, so the history fragment is
        // rebuilt and reads the rows added below.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        MedicAppSQLiteHelper history = new MedicAppSQLiteHelper(activity);
        // The times 1000 and 2000 fix the order: "Latest news" has the larger time, so with newest
        // first it is at position 0.
        history.addNotification("Older news", ApiConstants.EGUIDE_SLUG, 1000L);
        history.addNotification("Latest news", ApiConstants.EGUIDE_SLUG, 2000L);
        click(list(), 2);
        assertEquals(View.GONE, shown().findViewById(android.R.id.empty).getVisibility());
        assertEquals("Latest news", list().getItemAtPosition(0).toString());
        click(list(), 0);
        // Tapping an entry shows its text as the message of an alert dialog.
        assertEquals("Latest news", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
