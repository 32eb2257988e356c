package com.dorlezo.medicapp;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dorlezo.medicapp.api.ApiConstants;
import com.dorlezo.medicapp.content_update.ContentUpdateTask;
import com.dorlezo.medicapp.content_update.PopulateSectionListTask;
import com.dorlezo.medicapp.models.Eguide;
import com.dorlezo.medicapp.parsers.JSONParser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import server.EguideServer;

/** Shared set-up: the e-guide server stand-in on the address the build points the app at, and waiting helpers. */
public final class TestSupport {

    public static final String USER = "doctor@example.com";
    public static final String PASSWORD = "secret";
    public static final String SLUG = "obstetrics-and-gynaecology";
    /** The modified date of the stand-in's android disclaimer: the terms version that accepting stores. */
    public static final String TERMS_VERSION = "2026-02-15T12:00:00";

    private static EguideServer server;
    private static Path data;

    private TestSupport() {
    }

    /** Starts the stand-in once, on a fresh copy of stubs/data, and clears the app's static state. */
    public static void reset() throws Exception {
        // The server starts only once per test JVM, on the port of WEBSITE_URL so the app's
        // requests reach it. Its data folder is refreshed on every reset.
        if (server == null) {
            data = Files.createTempDirectory("eguide-data");
            server = EguideServer.start(URI.create(ApiConstants.WEBSITE_URL).getPort(), data);
        }
        copyData();
        // Static singletons are cleared so a task or parser from an earlier test is not reused.
        // The parser field is set through reflection.
        PopulateSectionListTask.populateSectionListTask = null;
        Field parser = JSONParser.class.getDeclaredField("jsonParser");
        parser.setAccessible(true);
        parser.set(null, null);
        // The e-guide slug must match the served data and the logins the helpers store.
        ApiConstants.EGUIDE_SLUG = SLUG;
    }

    /** The data folder the stand-in serves; tests may rewrite its files (reset() restores them). */
    public static Path data() {
        return data;
    }

    private static void copyData() throws IOException {
        // This path is resolved against the working directory the tests run in.
        Path source = Paths.get("stubs/data");
        List<Path> paths;
        try (Stream<Path> walk = Files.walk(source)) {
            paths = walk.collect(Collectors.toList());
        }
        // Files.walk lists each directory before its contents, so target directories exist before
        // their files are copied.
        for (Path path : paths) {
            Path target = data.resolve(source.relativize(path).toString());
            if (Files.isDirectory(path)) {
                Files.createDirectories(target);
            } else {
                // REPLACE_EXISTING restores files a test rewrote. Files a test added are not
                // removed.
                Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    public static MedicApplication app() {
        return (MedicApplication) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (background tasks run on their own threads). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds with a 20 ms sleep allow about 10 s plus idle time before the AssertionError.
        for (int i = 0; i < 500; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Idling runs main-thread work such as onPostExecute; the sleep gives background
            // threads time to post it.
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in time");
    }

    /** Waits for the next activity the given activity starts. */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent, so it is kept in the array the first time it
        // is non-null.
        idleUntil(() -> (next[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** A stored login whose e-guide was downloaded from the stand-in and cached, as a first login leaves it. */
    public static Eguide loggedInWithCachedEguide() throws Exception {
        MedicApplication app = app();
        // The login is stored both in the account manager and in the database, as the app's start
        // checks.
        app.getAccountManager().setLoggedIn(USER, PASSWORD);
        app.getDatabaseHelper().addLoggedInEguide(SLUG, USER, PASSWORD, "Demo Hospital");
        final Eguide[] loaded = new Eguide[1];
        // onPostExecute stores the e-guide in the app and calls onDoUpdate before signalling the
        // wait below.
        new ContentUpdateTask() {
            @Override
            protected void onPostExecute(Eguide eguide) {
                app.seteGuide(eguide);
                app.onDoUpdate();
                loaded[0] = eguide;
            }
        }.setApplication(app).executeContent(ApiConstants.WEBSITE_URL + "/eguide/" + SLUG + "/");
        idleUntil(() -> loaded[0] != null);
        assertNotNull(loaded[0]);
        return loaded[0];
    }
}
