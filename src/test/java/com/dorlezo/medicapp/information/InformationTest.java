/*
 * Robolectric tests drive the information screen for a user who is logged in with a cached
 * e-guide. They click list entries by their text, follow the screen or activity that each entry
 * opens, and check what it shows. setUp resets shared test state and adds one information section
 * before the activity is built. The helpers that open an entry or go back idle the main looper
 * afterwards, so posted fragment changes have run before any assertion. Intents the activity
 * starts are taken with TestSupport.nextStarted and, where a test needs it, used to build the next
 * activity.
 */
package com.dorlezo.medicapp.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.TestSupport;
import com.dorlezo.medicapp.information.settings.SettingsFragment;
import com.dorlezo.medicapp.login_activity.LoginActivity;
import com.dorlezo.medicapp.models.InfoMenuItem;
import com.dorlezo.medicapp.models.Section;
import com.dorlezo.medicapp.section.SectionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InformationTest {

    /**
     * Rebuilt before each test, so no test sees another's fragment stack or started intents.
     */
    private InformationFragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        // Reset comes first so the login, database and preferences that earlier tests left behind
        // are cleared before new data is added.
        TestSupport.reset();
        Section first = new Section();
        first.name = "Contributors";
        first.order = 0;
        // The section is added to the cached e-guide before the activity is built, so the list
        // shows "Contributors". With order 0, listsEntriesInOrder expects it ahead of the guide's
        // own "About this guide" section.
        TestSupport.loggedInWithCachedEguide().information.add(first);
        activity = Robolectric.buildActivity(InformationFragmentActivity.class).setup().get();
    }

    private ListView list() {
        return (ListView) activity.findViewById(R.id.lvInformation);
    }

    /**
     * Clicks every row whose text equals entry, so an unknown entry clicks nothing but still
     * idles. getView with a null convert view builds a fresh row, because performItemClick needs a
     * view to pass to the listener.
     */
    private void open(String entry) {
        ListView list = list();
        for (int i = 0; i < list.getCount(); i++) {
            if (entry(list, i).equals(entry)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        // The click posts its fragment change or activity start to the main looper; idling runs
        // it, so the caller can look up the new views at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String entry(ListView list, int position) {
        // The cast assumes every adapter item is an InfoMenuItem; its text is the label the tests
        // match on.
        return ((InfoMenuItem) list.getItemAtPosition(position)).text;
    }

    private void back() {
        activity.findViewById(R.id.ibBack).performClick();
        // Idling after the back button lets the list fragment return before the next open looks up
        // R.id.lvInformation.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list holds introduction, terms, the information sections by order, feedback, about and settings. */
    @Test
    public void listsEntriesInOrder() {
        List<String> entries = new ArrayList<>();
        // list() is looked up again on each pass, and rows are read in adapter order, so the
        // assertion checks the order as well as the content.
        for (int i = 0; i < list().getCount(); i++) {
            entries.add(entry(list(), i));
        }
        assertEquals(Arrays.asList("Introduction", "Terms and Conditions", "Contributors", "About this guide",
                "Feedback", "About", "Settings"), entries);
    }

    /** Introduction, About and Settings open their screens in the information view. */
    @Test
    public void introductionAboutAndSettingsOpenTheirScreens() {
        open("Introduction");
        WebView intro = (WebView) activity.findViewById(R.id.tvIntro);
        assertTrue(shadowOf(intro).getLastLoadDataWithBaseURL().data.contains("Welcome to the Obstetrics"));
        back();
        open("About");
        // The version and change log are read from the app and the cached e-guide. Both dates are
        // expected to end with today's date in MM/dd/yyyy form, because the guide is loaded during
        // this run.
        assertEquals("4.3.2", text(R.id.tvCurrentAppVersion));
        String today = new SimpleDateFormat("MM/dd/yyyy").format(new Date());
        assertTrue(text(R.id.tvDocLoadDate).endsWith(today));
        assertTrue(text(R.id.tvLastUpdate).endsWith(today));
        assertTrue(text(R.id.tvCmsDocVersion).endsWith("3"));
        assertTrue(text(R.id.tvChangeLog).contains("Version 3: labour ward section added."));
        back();
        open("Settings");
        // Settings swaps a fragment into info_fragment inside this activity rather than starting a
        // new one.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.info_fragment) instanceof SettingsFragment);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Terms show the android disclaimer, an information section opens on it, feedback offers an e-mail. */
    @Test
    public void termsSectionsAndFeedbackLeaveTheList() throws Exception {
        open("Terms and Conditions");
        // Robolectric only records the started intent, so the test builds the SectionActivity from
        // it to see the disclaimer in its fragment's web view.
        SectionActivity terms = Robolectric.buildActivity(SectionActivity.class, TestSupport.nextStarted(activity))
                .setup().get();
        WebView disclaimer = (WebView) terms.getSupportFragmentManager().findFragmentById(R.id.fragment)
                .getView().findViewById(R.id.webViewContent);
        assertTrue(shadowOf(disclaimer).getLastLoadDataWithBaseURL().data.contains("Android edition"));

        // This activity stays on the information list after the terms intent, so the next entry
        // can be opened directly.
        open("About this guide");
        Intent section = TestSupport.nextStarted(activity);
        assertEquals(SectionActivity.class.getName(), section.getComponent().getClassName());
        SectionActivity info = Robolectric.buildActivity(SectionActivity.class, section).setup().get();
        assertEquals("About this guide", ((TextView) info.findViewById(R.id.tv_section_header)).getText().toString());

        open("Feedback");
        // Feedback wraps the send intent in a chooser, and the e-mail intent is read back from its
        // EXTRA_INTENT.
        Intent chooser = TestSupport.nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("feedback@mail.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /** Log out on About removes the stored login and shows the login screen. */
    @Test
    public void logOutLeadsToLoginWithTheLoginGone() throws Exception {
        open("About");
        // Logging out must start the login screen, finish this activity, and clear both the
        // account manager's login and the e-guides stored as logged in.
        activity.findViewById(R.id.btnLogout).performClick();
        Intent login = TestSupport.nextStarted(activity);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertFalse(TestSupport.app().getAccountManager().isLoggedIn());
        assertTrue(TestSupport.app().getDatabaseHelper().getLoggedInEguides().isEmpty());
    }
}
