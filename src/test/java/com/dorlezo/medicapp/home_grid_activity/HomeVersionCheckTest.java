/*
 * Checks what HomeGridActivity does with the answers of its version check, by rewriting the
 * server's JSON files before opening home. A current app and e-guide show nothing. A new app
 * version offers a store page or an APK download and install. A new e-guide starts a content
 * update, or a notice on a slow network. Changed terms lead to the terms screen, and refused
 * credentials force a logout. Each case waits in home() until loadMainConfigJsonTask has finished,
 * so dialogs and started services are looked for only after the check's answers are handled.
 */
package com.dorlezo.medicapp.home_grid_activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.GridView;

import com.dorlezo.medicapp.MedicApplication;
import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.TestSupport;
import com.dorlezo.medicapp.api.ApiConstants;
import com.dorlezo.medicapp.content_update.ContentUpdaterService;
import com.dorlezo.medicapp.login_activity.LoginActivity;
import com.dorlezo.medicapp.models.Section;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class HomeVersionCheckTest {

    private MedicApplication app;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.loggedInWithCachedEguide();
        app = TestSupport.app();
        // Storing the server's terms version keeps the terms check quiet unless a test stores an
        // older one.
        app.preferences.putTermsVersion(TestSupport.SLUG, TestSupport.TERMS_VERSION);
    }

    /** Opens home and waits until its e-guide version check has answered. */
    private HomeGridActivity home() throws Exception {
        // Each call builds a new activity that runs a new check, which the slow-network case
        // relies on when it calls home() three times.
        HomeGridActivity home = Robolectric.buildActivity(HomeGridActivity.class).setup().get();
        // The null check covers the time before the task exists; AsyncTask marks itself FINISHED
        // only after onPostExecute, so the check's dialogs exist by then.
        TestSupport.idleUntil(() -> home.loadMainConfigJsonTask != null
                && home.loadMainConfigJsonTask.getStatus() == AsyncTask.Status.FINISHED);
        return home;
    }

    /**
     * Changes go to the copy in TestSupport.data(), which reset() restores from the stub files
     * before each test.
     */
    private static void rewrite(String file, Consumer<JsonObject> change) throws Exception {
        Path path = TestSupport.data().resolve(file);
        JsonObject json = JsonParser.parseString(Files.readString(path)).getAsJsonObject();
        change.accept(json);
        Files.writeString(path, json.toString());
    }

    /**
     * Sets a connected Wi-Fi network; the slow-network test shows that without it no update
     * service starts.
     */
    private void wifi() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static AlertDialog latestDialog() {
        // Returns the latest dialog shown in the test, or null before any.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Same app version and e-guide version on the server: no dialog. */
    @Test
    public void upToDateShowsNothing() throws Exception {
        home();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Another app version with a store page: the update dialog opens that page. */
    @Test
    public void newAppVersionOnStoreOffersThePage() throws Exception {
        String page = "https://play.example/store/apps/details?id=com.dorlezo.medicapp";
        // A version number other than the installed one with a URL that is not an .apk file makes
        // the dialog offer the page.
        rewrite("app.json", v -> { v.addProperty("version_number", "4.4.0"); v.addProperty("url", page); });
        HomeGridActivity home = home();
        assertEquals(home.getString(R.string.apk_update), shadowOf(latestDialog()).getTitle());
        // The positive button starts an ACTION_VIEW intent on the page URL.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent open = TestSupport.nextStarted(home);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(page, open.getDataString());
    }

    /** Another app version as an .apk: downloaded, then the install prompt installs that file. */
    @Test
    public void newAppVersionAsApkIsDownloadedAndInstalled() throws Exception {
        wifi();
        // Only the version changes; the URL stays as in the stub file, and the download must match
        // apk/medicapp-4.3.2.apk in the data folder.
        rewrite("app.json", v -> v.addProperty("version_number", "4.4.0"));
        HomeGridActivity home = home();
        // The download dialog can appear after the check ends, so the test waits for the one
        // titled apk_update_title.
        TestSupport.idleUntil(() -> latestDialog() != null
                && home.getString(R.string.apk_update_title).equals(shadowOf(latestDialog()).getTitle()));
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the looper runs the click's work before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        // The install intent carries the package-archive MIME type and a file URI whose bytes must
        // equal the served APK, so the file was downloaded whole.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(Files.readAllBytes(TestSupport.data().resolve("apk/medicapp-4.3.2.apk")),
                Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    /** A newer e-guide: ContentUpdaterService fetches it, the grid shows it and the confirmation appears. */
    @Test
    public void newEguideVersionIsDownloadedAndConfirmed() throws Exception {
        wifi();
        // Version 4 with a changelog and a renamed first section gives the update something to see
        // in the confirmation text and in the grid's first item.
        rewrite("eguides/" + TestSupport.SLUG + ".json", e -> {
            e.addProperty("version_number", 4);
            e.addProperty("changelog", "Version 4: revised.");
            e.getAsJsonArray("sections").get(0).getAsJsonObject().addProperty("name", "Obstetrics revised");
        });
        HomeGridActivity home = home();
        // The check only starts ContentUpdaterService; the test runs the service itself with that
        // same intent.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ContentUpdaterService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(ContentUpdaterService.class, service).create().startCommand(0, 1);
        // The confirmation message formats the new version and the changelog, and it is compared
        // in full.
        String confirmation = home.getString(R.string.content_update_confirmation, "4", "Version 4: revised.");
        TestSupport.idleUntil(() -> latestDialog() != null
                && confirmation.equals(shadowOf(latestDialog()).getMessage().toString()));
        GridView grid = home.findViewById(R.id.gv_sections);
        assertEquals("Obstetrics revised", ((Section) grid.getAdapter().getItem(0)).name);
        // The document version reads as the string "4" once the update is applied.
        assertEquals("4", app.getDocVersion());
    }

    /** A newer e-guide on a slow network: one notice, not repeated; back on Wi-Fi the update starts. */
    @Test
    public void slowNetworkNoticeIsShownOnce() throws Exception {
        // Without wifi() the notice names the new version 4 and the current version 3.
        rewrite("eguides/" + TestSupport.SLUG + ".json", e -> e.addProperty("version_number", 4));
        HomeGridActivity home = home();
        AlertDialog notice = latestDialog();
        assertEquals(home.getString(R.string.cannot_update_slow_network, "4", "3"), shadowOf(notice).getMessage().toString());
        // A second check must not open another notice: the latest dialog is still the first one,
        // and no update service was started.
        home();
        assertSame(notice, latestDialog());
        assertNull(shadowOf(app).getNextStartedService());
        // Once on Wi-Fi, a third check starts ContentUpdaterService.
        wifi();
        home();
        assertEquals(ContentUpdaterService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** Terms changed on the server: the dialog leads to the terms screen. */
    @Test
    public void changedTermsLeadToTheTermsScreen() throws Exception {
        // A stored terms version older than the server's makes the check report changed terms.
        app.preferences.putTermsVersion(TestSupport.SLUG, "2025-01-01T00:00:00");
        HomeGridActivity home = home();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent terms = TestSupport.nextStarted(home);
        assertEquals(TermsAndConditionsActivity.class.getName(), terms.getComponent().getClassName());
        // The terms screen gets the disclaimer URL for the e-guide slug in its url extra.
        assertEquals(ApiConstants.WEBSITE_URL + "/disclaimer/" + TestSupport.SLUG + "/", terms.getStringExtra("url"));
    }

    /** Credentials refused (401): the forced-logout dialog logs out to the login screen. */
    @Test
    public void refusedCredentialsForceLogout() throws Exception {
        // A changed stored password makes the server refuse the check with 401.
        app.getAccountManager().setLoggedIn(TestSupport.USER, "changed");
        HomeGridActivity home = home();
        assertEquals(home.getString(R.string.forceLogoutMessage), shadowOf(latestDialog()).getTitle());
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted(home).getComponent().getClassName());
        // The logout clears the stored login as well as leaving the screen.
        assertFalse(app.getAccountManager().isLoggedIn());
    }
}
