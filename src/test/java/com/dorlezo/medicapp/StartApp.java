/*
 * Runs the app from its launcher in Robolectric as a printed walkthrough rather than an assertion
 * test. It follows started activities one at a time and fills in the login form or accepts the
 * terms when those screens appear. It stops at the home grid after printing its tile titles, or
 * earlier when an intent has no component.
 */
package com.dorlezo.medicapp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dorlezo.medicapp.institution_group_activity.InstitutionGroupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app (README): the launcher activity in Robolectric, following each activity started and
 * printing each screen reached; at the login screen it signs in with the e-guide server stand-in's user.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Starts the local e-guide server and clears static state, so the walk begins with nobody
        // logged in.
        TestSupport.reset();
        Activity screen = Robolectric.buildActivity(InstitutionGroupActivity.class).setup().get();
        print(screen);
        // At most six hand-overs are followed, which bounds the walk if screens keep starting one
        // another.
        for (int i = 0; i < 6; i++) {
            Intent next = TestSupport.nextStarted(screen);
            // An implicit intent, such as one opening a web page, has no component to build in the
            // test.
            if (next.getComponent() == null) {
                System.out.println("-> leaves the app: " + next);
                return;
            }
            // The class named in the intent is loaded and built with that same intent, so the
            // activity sees the extras it was started with.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next).setup().get();
            print(screen);
            // Screens are told apart by which button or grid their layout contains; the first
            // match wins.
            if (screen.findViewById(R.id.btnLogin) != null) {
                ((EditText) screen.findViewById(R.id.email)).setText(TestSupport.USER);
                ((EditText) screen.findViewById(R.id.password)).setText(TestSupport.PASSWORD);
                screen.findViewById(R.id.btnLogin).performClick();
            } else if (screen.findViewById(R.id.btnTermsAccept) != null) {
                final Activity terms = screen;
                // The accept button is waited for until shown before it is clicked.
                TestSupport.idleUntil(() -> terms.findViewById(R.id.btnTermsAccept).isShown());
                screen.findViewById(R.id.btnTermsAccept).performClick();
            } else if (screen.findViewById(R.id.gv_sections) != null) {
                GridView grid = (GridView) screen.findViewById(R.id.gv_sections);
                for (int s = 0; s < grid.getAdapter().getCount(); s++) {
                    View tile = grid.getAdapter().getView(s, null, grid);
                    System.out.println("   tile: " + ((TextView) tile.findViewById(R.id.grid_item_text)).getText());
                }
                // Reaching the home grid ends the walk.
                return;
            }
        }
    }

    private static void print(Activity screen) {
        System.out.println("Screen: " + screen.getClass().getSimpleName());
    }
}
