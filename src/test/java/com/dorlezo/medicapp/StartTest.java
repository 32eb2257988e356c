package com.dorlezo.medicapp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.dorlezo.medicapp.institution_group_activity.InstitutionGroupActivity;
import com.dorlezo.medicapp.login_activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherLeadsToLoginWhenNobodyIsLoggedIn() throws Exception {
        Activity launcher = Robolectric.buildActivity(InstitutionGroupActivity.class).setup().get();
        Intent loading = Shadows.shadowOf(launcher).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
        Activity loadingActivity = Robolectric.buildActivity(LoadingActivity.class, loading).setup().get();
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            next = Shadows.shadowOf(loadingActivity).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
