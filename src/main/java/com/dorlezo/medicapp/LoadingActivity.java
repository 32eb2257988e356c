/*
 * A splash screen that waits for eguide content and then sends the user to the home grid or the
 * login screen. On create it registers itself as the application's eguide-loaded listener, then
 * either starts a one-second timer at once (a user already logged in with no "switch_eguide"
 * request) or starts the section-list population task and waits for the loaded callback to start
 * that timer. When the timer ends, a stored account matching the "wrapper_eguide" extra, or an
 * existing login, leads to the home grid. A download error goes straight to login. Whichever
 * screen is chosen receives the wrapper extras, the tracking id is stored, and this activity
 * finishes.
 */
package com.dorlezo.medicapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.dorlezo.medicapp.base.BaseActivity;
import com.dorlezo.medicapp.content_update.PopulateSectionListTask;
import com.dorlezo.medicapp.eguide.EguideManager;
import com.dorlezo.medicapp.home_grid_activity.HomeGridActivity;
import com.dorlezo.medicapp.login_activity.LoginActivity;
import com.dorlezo.medicapp.models.Eguide;
import com.dorlezo.medicapp.models.EguideUser;

import java.util.ArrayList;

public final class LoadingActivity extends BaseActivity implements EguideManager.EguideLoadedListener {

    private static final String TAG = "LoadingActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content, so
        // this line must stay above the next one.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_loading);
        // Registered before any loading starts so that a load finishing during the task still
        // reaches onEguideLoaded.
        app.addEguideLoadedListener(this);
        chooseContentLoaderByAppType();

    }

    private void startLoginTimer() {

        // The delay runs on a plain new thread, so chooseLoginType and the activity start that
        // follows it run off the main thread; the finally block routes the user even if the sleep
        // is interrupted.
        Thread timer = new Thread() {
            public void run() {
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // Clears the manager's loaded listener before routing so that this screen does
                    // not react to further load callbacks.
                    app.removeEguideLoadedListener();
                    chooseLoginType();
                }
            }
        };
        timer.start();
    }

    private void chooseLoginType() {
        // canLoadSavedUser runs first and logs in as a side effect; because of short-circuiting,
        // isUserLoggedIn is checked only when no stored account matched.
        if (canLoadSavedUser() || isUserLoggedIn()) {
            loginIntent(HomeGridActivity.class);
        } else {
            loginIntent(LoginActivity.class);
        }
    }

    /**
     * A "switch_eguide" extra makes an existing login count as not logged in.
     */
    private boolean isUserLoggedIn() {
        return app.getAccountManager().isLoggedIn()
                && !getIntent().hasExtra("switch_eguide");
    }

    // Logs in with a stored account matching the eguide passed in the intent, if there is one.
    private boolean canLoadSavedUser() {
        boolean canLoad = false;
        ArrayList<EguideUser> loggedInEguides = app.getDatabaseHelper().getLoggedInEguides();
        Eguide eguide = (Eguide) getIntent().getSerializableExtra("wrapper_eguide");
        for (EguideUser eguideUser : loggedInEguides) {
            // With no wrapper eguide nothing can match and the method returns false; otherwise the
            // first stored user whose slug equals the eguide's slug wins and the loop stops.
            if (eguide != null && (eguideUser.slug.equals(eguide.slug))) {
                // Drops the manager's loaded eguide before the account and the current-guide
                // preferences are switched to the stored user's guide.
                app.getEguideManager().eGuide = null;
                app.getAccountManager().setLoggedIn(eguideUser.username, eguideUser.password);
                app.preferences.setCurrentEguideSlug(eguideUser.slug);
                app.preferences.setCurrentEguideName(eguide.name);
                app.preferences.setInstitutionName(eguideUser.institution_name);
                canLoad = true;
                break;
            }
        }
        return canLoad;
    }

    /**
     * finish() after startActivity takes the splash off the back stack, so Back from the next
     * screen does not return here.
     */
    private <T extends Activity> void loginIntent(Class<T> choice) {
        Intent intent = new Intent(getApplicationContext(), choice);
        addWrapperExtras(intent);
        setTrackerCode();
        startActivity(intent);
        finish();
    }

    /**
     * The eguide in the intent takes priority over the application's loaded eguide; if neither
     * exists, the stored tracking id is left unchanged.
     */
    private void setTrackerCode() {
        if (getIntent().getSerializableExtra("wrapper_eguide") != null) {
            Eguide eguide = (Eguide) getIntent().getSerializableExtra("wrapper_eguide");
            app.preferences.setTrackingId(eguide.getTracking_id());
        } else if (app.geteGuide() != null) {
            app.preferences.setTrackingId(app.geteGuide().getTracking_id());
        }
    }

    /**
     * Both extras are forwarded only when "wrapper_eguide" is present; "institution" is copied as
     * found, even if it is absent and so null.
     */
    private void addWrapperExtras(Intent intent) {
        if (getIntent().getSerializableExtra("wrapper_eguide") != null) {
            intent.putExtra("wrapper_eguide", getIntent().
                    getSerializableExtra("wrapper_eguide"));
            intent.putExtra("institution", getIntent().
                    getSerializableExtra("institution"));
        }
    }


    @Override
    public void onEguideLoaded() {
        startLoginTimer();
    }

    @Override
    public void onEguideDownloadError() {
        // A failed download skips the timer and the saved-user check and goes straight to login.
        loginIntent(LoginActivity.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        app.removeEguideLoadedListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers each time the screen resumes, because the timer and onDestroy clear the
        // listener.
        app.addEguideLoadedListener(this);
    }

    private void chooseContentLoaderByAppType() {
        if (isUserLoggedIn()) {
            startLoginTimer();
        } else {
            try {
                // An IllegalStateException from execute is taken to mean the content is already
                // downloading, so the timer starts directly instead of waiting for a loaded
                // callback.
                PopulateSectionListTask.get(app).execute();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                Log.d(TAG, "content already downloading");
                startLoginTimer();
            }
        }
    }
}
