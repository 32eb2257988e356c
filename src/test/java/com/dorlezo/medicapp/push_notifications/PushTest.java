package com.dorlezo.medicapp.push_notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;

import com.dorlezo.medicapp.TestSupport;
import com.dorlezo.medicapp.api.ApiConstants;
import com.dorlezo.medicapp.db.MedicAppSQLiteHelper;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts from TestSupport.reset(), so the single notification and single
        // history entry asserted below come only from this test.
        TestSupport.reset();
    }

    /** The app's start registers push with the e-guide slug as its tag. */
    @Test
    public void startRegistersTheEguideSlugAsTag() {
        // No registration happens in the test itself; the tag must already be there from the app's
        // start under Robolectric.
        assertTrue(UAirship.shared().getPushManager().getTags().contains(ApiConstants.EGUIDE_SLUG));
    }

    /** An incoming message is posted as an expanded notification and enters the history. */
    @Test
    public void incomingMessageIsNotifiedExpandedAndKept() {
        Bundle alert = new Bundle();
        alert.putString(PushMessage.EXTRA_ALERT, "New labour ward guidance");
        // The push carries only the alert extra. That text must then show up both in the posted
        // notification and in the stored history.
        UAirship.shared().getPushManager().deliver(new PushMessage(alert));
        NotificationManager manager = TestSupport.app().getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // A BigTextStyle notification records its style class name as the template extra, which is
        // how "expanded" is checked.
        assertEquals(Notification.BigTextStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("New labour ward guidance", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // History is read back under the same e-guide slug that serves as the push tag.
        assertEquals("New labour ward guidance", new MedicAppSQLiteHelper(TestSupport.app())
                .getNotifications(ApiConstants.EGUIDE_SLUG).get(0).getMessage());
    }
}
