/*
 * Checks where the launcher sends the user. The launcher must open LoadingActivity first, and that
 * screen then opens the login screen when nobody is logged in, or the home grid when a login is
 * stored and its e-guide is cached. Each test starts from TestSupport.reset so earlier tests leave
 * no login or parser state behind.
 */
package com.dorlezo.medicapp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.dorlezo.medicapp.home_grid_activity.HomeGridActivity;
import com.dorlezo.medicapp.institution_group_activity.InstitutionGroupActivity;
import com.dorlezo.medicapp.login_activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /** Launcher, then the loading screen, then the screen it hands on to. */
    private String screenAfterStart() throws Exception {
        Activity launcher = Robolectric.buildActivity(InstitutionGroupActivity.class).setup().get();
        Intent loading = TestSupport.nextStarted(launcher);
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
        Activity loadingActivity = Robolectric.buildActivity(LoadingActivity.class, loading).setup().get();
        // Only the class name is returned, so each test compares it against the expected
        // activity's name.
        return TestSupport.nextStarted(loadingActivity).getComponent().getClassName();
    }

    @Test
    public void launcherLeadsToLoginWhenNobodyIsLoggedIn() throws Exception {
        assertEquals(LoginActivity.class.getName(), screenAfterStart());
    }

    @Test
    public void launcherLeadsHomeWhenALoginIsStoredAndTheEguideCached() throws Exception {
        TestSupport.loggedInWithCachedEguide();
        // Clearing the in-memory e-guide leaves only the cached one for the loading screen to
        // find.
        TestSupport.app().getEguideManager().eGuide = null;
        assertEquals(HomeGridActivity.class.getName(), screenAfterStart());
    }
}
