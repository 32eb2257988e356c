/*
 * Robolectric tests for logging in. signIn fills the e-mail and password fields and clicks the
 * login button. Tests then check field errors and toasts, the intents started, and what the
 * account manager, database, JSON cache and preferences hold afterwards. Server responses come
 * from files under TestSupport.data(); some tests rewrite those files first, to change a password
 * or add a second e-guide. Flows that continue past login build the next activity from the started
 * intent: the terms screen, then the home grid.
 */
package com.dorlezo.medicapp.login_activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.webkit.WebView;

import com.dorlezo.medicapp.MedicApplication;
import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.TestSupport;
import com.dorlezo.medicapp.api.ApiConstants;
import com.dorlezo.medicapp.home_grid_activity.HomeGridActivity;
import com.dorlezo.medicapp.home_grid_activity.TermsAndConditionsActivity;
import com.dorlezo.medicapp.institution_group_activity.InstitutionGroupActivity;
import com.dorlezo.medicapp.models.Eguide;
import com.dorlezo.medicapp.models.Section;
import com.dorlezo.medicapp.parsers.JSONParser;
import com.dorlezo.medicapp.walkthrough.WalkthroughActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private MedicApplication app;
    /**
     * Built in setUp with no intent; two tests replace it with one started for a chosen e-guide.
     */
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = TestSupport.app();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private EditText field(int id) {
        return (EditText) login.findViewById(id);
    }

    private void signIn(String user, String password) {
        field(R.id.email).setText(user);
        field(R.id.password).setText(password);
        // No wait follows the click, so callers check field errors at once or wait with idleUntil
        // or nextStarted.
        login.findViewById(R.id.btnLogin).performClick();
    }

    private boolean nothingStored() {
        // Both must hold: no current login in the account manager and no e-guide stored in the
        // database as logged in.
        return !app.getAccountManager().isLoggedIn() && app.getDatabaseHelper().getLoggedInEguides().isEmpty();
    }

    /** An empty e-mail, then an empty password, is marked required and nothing is sent. */
    @Test
    public void emptyFieldsAreRefused() {
        // With both fields empty, the e-mail error is set first; the second call fills the e-mail
        // so that the password's error is checked.
        signIn("", "");
        assertEquals(login.getString(R.string.error_field_required), field(R.id.email).getError());
        signIn(TestSupport.USER, "");
        assertEquals(login.getString(R.string.error_field_required), field(R.id.password).getError());
        // A refused form must not show the progress view, start an activity or store anything.
        assertFalse(login.findViewById(R.id.login_status).isShown());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(nothingStored());
    }

    /** A first login downloads and caches the e-guide, shows the terms and the walkthrough; accepting leads home. */
    @Test
    public void firstLoginThenAcceptingTheTermsLeadsToTheHomeGrid() throws Exception {
        signIn(TestSupport.USER, TestSupport.PASSWORD);
        Map<String, Intent> started = new HashMap<>();
        // A first login starts two activities, the terms and the walkthrough, and they are
        // collected by class name, so the test does not depend on which is started first.
        for (int i = 0; i < 2; i++) {
            Intent next = TestSupport.nextStarted(login);
            started.put(next.getComponent().getClassName(), next);
        }
        assertTrue(started.containsKey(WalkthroughActivity.class.getName()));
        Intent terms = started.get(TermsAndConditionsActivity.class.getName());
        // The "initial" extra marks the terms as shown right after a first login.
        assertTrue(terms.getBooleanExtra("initial", false));
        assertTrue(app.getAccountManager().isLoggedIn());
        // The downloaded e-guide is both stored as logged in and cached by slug.
        assertEquals(TestSupport.SLUG, app.getDatabaseHelper().getLoggedInEguides().get(0).slug);
        assertTrue(app.getJsonParser().hasCacheFile(TestSupport.SLUG));

        TermsAndConditionsActivity termsActivity = Robolectric.buildActivity(TermsAndConditionsActivity.class, terms).setup().get();
        // The accept button is shown only once the terms have loaded, so the test waits for it
        // before clicking.
        TestSupport.idleUntil(() -> termsActivity.accept.isShown());
        termsActivity.accept.performClick();
        // Accepting stores the terms version for this e-guide's slug and then starts the home
        // grid.
        assertEquals(TestSupport.TERMS_VERSION, app.preferences.getTermsVersion(TestSupport.SLUG));
        Intent home = TestSupport.nextStarted(termsActivity);
        assertEquals(HomeGridActivity.class.getName(), home.getComponent().getClassName());

        Activity homeActivity = Robolectric.buildActivity(HomeGridActivity.class, home).setup().get();
        GridView grid = (GridView) homeActivity.findViewById(R.id.gv_sections);
        // The home grid lists the e-guide's two top-level sections in this order.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Obstetrics", ((Section) grid.getAdapter().getItem(0)).name);
        assertEquals("Gynaecology", ((Section) grid.getAdapter().getItem(1)).name);
    }

    /** A password with URL characters downloads the e-guide too. */
    @Test
    public void passwordWithUrlCharactersDownloadsTheEguide() throws Exception {
        Path users = TestSupport.data().resolve("users.json");
        // The server's users file is rewritten so the password contains '+' and '&', characters
        // that change meaning when placed unescaped in a URL or form body.
        Files.writeString(users, Files.readString(users).replace(TestSupport.PASSWORD, "Rose+Thorn&9"));
        signIn(TestSupport.USER, "Rose+Thorn&9");
        TestSupport.nextStarted(login);
        // The first started intent follows the login, and by then the e-guide in memory must be
        // the downloaded one.
        assertEquals(TestSupport.SLUG, app.geteGuide().slug);
    }

    /** Logging in to another e-guide replaces the e-guide in memory with that one, and each keeps its own cache. */
    @Test
    public void loginToAnotherEguideDownloadsIt() throws Exception {
        TestSupport.loggedInWithCachedEguide();
        Path eguides = TestSupport.data().resolve("eguides");
        // A second e-guide is made by copying the first file and replacing its quoted slug, so
        // only the slug differs. The users file then grants the new user only that guide.
        Files.writeString(eguides.resolve("general-surgery.json"), Files.readString(eguides.resolve(TestSupport.SLUG + ".json"))
                .replace("\"" + TestSupport.SLUG + "\"", "\"general-surgery\""));
        Files.writeString(TestSupport.data().resolve("users.json"),
                "[{\"username\": \"surgeon@example.com\", \"password\": \"scalpel\", \"eguides\": [\"general-surgery\"]}]");
        Eguide other = new Eguide();
        other.slug = "general-surgery";
        // The login screen is started for the other e-guide through the same extra the institution
        // list uses.
        login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra(InstitutionGroupActivity.EGUIDE_TAG, other)).setup().get();
        signIn("surgeon@example.com", "scalpel");
        TestSupport.nextStarted(login);
        assertEquals("general-surgery", app.geteGuide().slug);
        // The first e-guide's cache file must still hold its own slug after the second one is
        // downloaded.
        assertEquals(TestSupport.SLUG, app.getJsonParser().loadContentFromFile(Eguide.class, TestSupport.SLUG, JSONParser.EGUIDE).slug);
    }

    /** A wrong password is marked invalid and no login is stored. */
    @Test
    public void wrongPasswordIsRefused() throws Exception {
        signIn(TestSupport.USER, "wrong");
        // The refusal arrives only after the server answers, so the test waits until the password
        // error is set.
        TestSupport.idleUntil(() -> field(R.id.password).getError() != null);
        assertEquals(login.getString(R.string.error_invalid_password), field(R.id.password).getError());
        assertTrue(nothingStored());
    }

    /** Request access opens an e-mail to the e-guide's access address with its subject and body. */
    @Test
    public void requestAccessOpensTheAccessEmail() throws Exception {
        // The login screen was started without an e-guide extra, so request access uses the
        // default e-guide's access address, subject and body.
        login.findViewById(R.id.tvGetAccess).performClick();
        Intent chooser = TestSupport.nextStarted(login);
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{"access@example.com"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Access to the Obstetrics and Gynaecology e-guide", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Please give me access to the e-guide.", email.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Request access for an e-guide that the server has no entry for shows the access e-mail error. */
    @Test
    public void requestAccessWithoutAServerEntryShowsTheError() throws Exception {
        Eguide unknown = new Eguide();
        unknown.slug = "no-such-guide";
        login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra(InstitutionGroupActivity.EGUIDE_TAG, unknown)).setup().get();
        login.findViewById(R.id.tvGetAccess).performClick();
        // The server lookup runs in the background, so the test waits for a toast before reading
        // it.
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(login.getString(R.string.access_email_error), ShadowToast.getTextOfLatestToast());
    }

    /** The terms show the android disclaimer; rejecting them clears the login and shows the login screen. */
    @Test
    public void rejectingTheTermsLogsOut() throws Exception {
        // A login is set directly, and the terms intent is built by hand with the disclaimer URL
        // for the test slug, skipping the login flow.
        app.getAccountManager().setLoggedIn(TestSupport.USER, TestSupport.PASSWORD);
        Intent terms = new Intent().putExtra("url", ApiConstants.WEBSITE_URL + "/disclaimer/" + TestSupport.SLUG + "/");
        TermsAndConditionsActivity termsActivity = Robolectric.buildActivity(TermsAndConditionsActivity.class, terms).setup().get();
        // The reject button is shown only once the disclaimer has loaded.
        TestSupport.idleUntil(() -> termsActivity.reject.isShown());
        WebView text = (WebView) termsActivity.findViewById(R.id.wv_termsconditions);
        assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("Android edition"));
        termsActivity.reject.performClick();
        assertFalse(app.getAccountManager().isLoggedIn());
        Intent next = TestSupport.nextStarted(termsActivity);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Rejecting starts the login screen with the EXIT extra set, after the login is already
        // cleared.
        assertTrue(next.getBooleanExtra("EXIT", false));
    }
}
