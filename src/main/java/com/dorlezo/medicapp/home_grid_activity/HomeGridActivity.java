/*
 * Shows the current eguide's sections as a tappable grid and keeps the app and its content up to
 * date. onCreate checks the cache, binds the views and either reuses the app's loaded sections or
 * loads them with a PopulateSectionListTask. Each resume while logged in, unless an update is
 * running, starts a CheckVersionTask, which compares the app version and then fetches the document
 * config. That config can bring up a terms dialog, a forced logout on 401, a ContentUpdaterService
 * run or a grid refresh. The EguideManager flag isUpdateInProgress is shared with the app: it is
 * set when a content update starts and cleared when none is needed, and it stops new checks from
 * starting in between.
 */
package com.dorlezo.medicapp.home_grid_activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.api.ApiConstants;
import com.dorlezo.medicapp.auto_update.ApkInstaller;
import com.dorlezo.medicapp.auto_update.ApkInstallerListener;
import com.dorlezo.medicapp.base.BaseActivity;
import com.dorlezo.medicapp.content_update.ContentUpdaterService;
import com.dorlezo.medicapp.content_update.LoadMainConfigJsonTask;
import com.dorlezo.medicapp.content_update.PopulateSectionListTask;
import com.dorlezo.medicapp.custom_views.StaticGridView;
import com.dorlezo.medicapp.eguide.EguideManager;
import com.dorlezo.medicapp.institution_group_activity.InstitutionGroupActivity;
import com.dorlezo.medicapp.models.Eguide;
import com.dorlezo.medicapp.models.EguideConfig;
import com.dorlezo.medicapp.models.Section;
import com.dorlezo.medicapp.models.Version;
import com.dorlezo.medicapp.section.SectionActivity;

import java.io.File;
import java.util.List;

/**
 * A class which represents the list in grid view showing the sections confined in it
 */
public class HomeGridActivity extends BaseActivity implements EguideManager.EguideUpdateListener {

    /**
     * Replaced by a new dialog each time a section load starts, so dismiss acts on the dialog of
     * the latest load; the one made in onCreate keeps the field non-null before any load.
     */
    public ProgressDialog dialog;
    /**
     * Rebuilt on each document check; the old task is simply dropped.
     */
    LoadMainConfigJsonTask loadMainConfigJsonTask;
    /**
     * Non-null only while a section load is running, which lets populateSectionListTask() refuse
     * to start a second load at the same time.
     */
    PopulateSectionListTask populateSectionListTask;
    private final ViewHolder view = new ViewHolder();
    /**
     * Set by populateGrid and read by shouldDisplayHeaderImage; it stays 0 until the grid has been
     * filled once.
     */
    private int sectionAmount = 0;
    /**
     * Makes the app version check run once per activity instance, even though CheckVersionTask
     * runs on every resume.
     */
    private boolean appUpdateIssued = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grid_layout);
        dialog = new ProgressDialog(this);
        // Runs before the views exist; if the cache is missing the user is logged out, but setup
        // still continues.
        checkCache();
        view.initViews();
        setupActionBar();
        setupSearchFunctionality();
        initContentLoading();
    }

    /**
     * Populates the grid with contents
     */
    private void initContentLoading() {
        // A null list means no sections are loaded, so they are fetched in the background;
        // otherwise the list already held by the app is shown at once.
        if (app.getEguideSections() == null) {
            populateSectionListTask();
        } else {
            populateGrid();
        }
    }

    /**
     * Checks main document version to find out if the document is out of date
     */
    private void checkDocumentVersion() {
        // Offline it does nothing: no dialog is shown and the grid keeps what it has.
        if (networkStatus()) {
            loadMainConfigJsonTask = new LoadMainConfigJsonTask();
            loadMainConfigJsonTask.setListener(new LoadMainConfigJsonTask.DocumentVersionCheckedListener() {
                @Override
                public void onDocumentVersionChecked(EguideConfig mainConfigJSON, boolean canUpdateContent) {
                    // A null config, which means the fetch failed, is ignored and leaves
                    // isUpdateInProgress as it was.
                    if (mainConfigJSON != null) {
                        // The terms check runs before the status check, so a changed disclaimer is
                        // prompted for even when the status code is an error.
                        openTermsAndConditionsDialog(mainConfigJSON);
                        if (!mainConfigJSON.statusCodeOk()) {
                            logoutUserIfUnauthorised(mainConfigJSON.statusCode);
                        } else if (canUpdateContent) {
                            updateContent(mainConfigJSON);
                        } else {
                            populateGrid();
                            // Cleared here because no update is needed, so the next onResume may
                            // run a new check.
                            app.getEguideManager().isUpdateInProgress = false;
                        }
                    }
                }
            }).setApplication(app).execute(ApiConstants.getEguideCurrentVersionJson(app.getAccountManager()
                    .getUserCredentials(), app.getEguideSlug()));
        }
    }

    private void logoutUserIfUnauthorised(int statusCode) {
        // The flag is cleared for every failing status, but only a 401 also shows the logout
        // dialog.
        app.getEguideManager().isUpdateInProgress = false;
        if (statusCode == 401) {
            try {
                // Showing the dialog is wrapped in try so that a failure only logs; in that case
                // the user is not logged out.
                new AlertDialog.Builder(HomeGridActivity.this)
                        .setTitle(getString(R.string.forceLogoutMessage))
                        .setMessage(getString(R.string.contactAdminLogin))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                setLoggedOut();
                            }
                        }).setIcon(R.drawable.icon).show();
            } catch (Exception e) {
                Log.d("error", e.toString());
            }
        }
    }

    /**
     * method to update content
     *
     * @param mainConfigJSON
     */

    private void updateContent(EguideConfig mainConfigJSON) {
        // On a network the app judges fast enough, the flag is set before the service starts so
        // that a resume during the download does not start a second check. The activity registers
        // itself to receive onEguideUpdated or onEguideUpdateFailed.
        if (app.isNetworkUpdateWorthy()) {
            app.getEguideManager().isUpdateInProgress = true;
            Toast.makeText(HomeGridActivity.this, getString(R.string.updating_content), Toast.LENGTH_SHORT).show();
            app.addUpdateListener(HomeGridActivity.this);
            ContentUpdaterService.runService(getApplicationContext(), mainConfigJSON.url);
        } else if (!app.preferences.isUserNotifiedOfSlowNetwork()) {
            Eguide eguide;
            try {
                eguide = app.geteGuide();
                new AlertDialog.Builder(HomeGridActivity.this)
                        .setTitle(getString(R.string.content_update))
                        .setMessage(getString(R.string.cannot_update_slow_network, mainConfigJSON.version_number, String.valueOf(eguide.version_number)))
                        .setPositiveButton(android.R.string.ok, null)
                        .setCancelable(false)
                        .show();
                // Set only after the dialog has been shown; if geteGuide or show throws, the flag
                // stays unset and the user is told again next time.
                app.preferences.setNotifiedOfSlowNetwork();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.i(getString(R.string.content_update), "Update available, but network is too slow. User already notified");
        }
    }

    /**
     * Method to initialise search from keyboard
     */
    private void setupSearchFunctionality() {
        final EditText mEdit = (EditText) findViewById(R.id.editSearch);
        mEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down Enter event is handled; every other key event returns false,
                // so the EditText still receives normal typing.
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // At least 3 characters are needed: "ab" only shows a toast, while "abc" opens
                    // SectionActivity with the text in the "searchTerm" extra.
                    if (mEdit.length() >= 3) {
                        app.getAnalyticsManager().trackEvent("home", "ui_input", "search_input", "search_home");
                        Intent startSearch = new Intent(HomeGridActivity.this, SectionActivity.class);
                        startSearch.putExtra("searchTerm", mEdit.getText().toString());
                        app.getAnalyticsManager().trackEvent("home", "ui_input", "search_input", mEdit.getText().toString());
                        startActivity(startSearch);
                    } else {
                        Toast.makeText(HomeGridActivity.this.getBaseContext(), "Search requires minimum 3 letters", Toast.LENGTH_LONG).show();
                    }
                    // Enter is consumed in both branches, so it never reaches the EditText.
                    return true;
                }
                return false;
            }

        });
    }

    /**
     * Checks the application version
     *
     * @param version
     */
    private void checkAppVersion(final Version version) {
        // A null version, meaning the fetch failed, leaves appUpdateIssued false, so the check is
        // tried again on the next resume.
        if (version != null && !appUpdateIssued) {
            String versionName = null;
            try {
                // Reads the installed versionName; if the lookup fails it stays null, the
                // comparison is skipped, and appUpdateIssued is still set below.
                versionName = getBaseContext().getPackageManager().getPackageInfo(getBaseContext().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (versionName != null) {
                Log.i("Latest app version", version.get_app_version_number());
                // The versions are compared as strings, not by order, so any difference at all,
                // whether newer or older, leads to an update attempt.
                if (!version.get_app_version_number().equals(versionName)) {
                    attemptAppUpdate(version);
                } else {
                    app.preferences.setAppOutOfDate(false);
                }
            }
            appUpdateIssued = true;
        }
    }

    /**
     * Attempts to update the version of the application
     *
     * @param version
     */
    private void attemptAppUpdate(final Version version) {
        // Marked out of date before any branch runs, including the slow-network branch where
        // nothing is downloaded.
        app.preferences.setAppOutOfDate(true);
        // For a non-APK release the user is sent to the version URL through an ACTION_VIEW intent.
        if (!version.isApk()) {
            new AlertDialog.Builder(HomeGridActivity.this).setTitle(R.string.apk_update)
                    .setMessage("Your app is out of date. Please update.")
                    .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(version.get_app_version_url()));
                            startActivity(urlIntent);
                        }
                    }).show();
        } else if (app.isNetworkUpdateWorthy()) {
            // Notification id 20 is reused by every progress update and by both cancel calls, so
            // they all act on the same notification.
            final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this.getApplicationContext())
                    .setProgress(1, 0, true)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.updating_application))
                    .setOngoing(true)
                    .setTicker("Downloading update for " + getString(R.string.app_name))
                    .setSmallIcon(R.drawable.notification_icon);
            notificationManager.notify(20, notificationBuilder.build());
            new ApkInstaller(getApplicationContext(), version.get_app_version_url())
                    .setApkInstallerListener(new ApkInstallerListener() {
                        @Override
                        public boolean onApkDownloadComplete(final ApkInstaller apkInstaller, final File apk) {
                            // Returns true only when the install prompt could not be shown.
                            boolean failed = false;
                            notificationManager.cancel(20);
                            try {
                                new AlertDialog.Builder(HomeGridActivity.this)
                                        .setTitle(R.string.apk_update_title)
                                        .setMessage(R.string.apk_update_prompt)
                                        .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // Installation starts only when the user confirms,
                                                // and the prompt is not cancellable.
                                                apkInstaller.installApk(apk);
                                            }
                                        })
                                        .setCancelable(false)
                                        .show();
                            } catch (Exception e) {
                                e.printStackTrace();
                                failed = true;
                            }
                            return failed;
                        }

                        @Override
                        public void onApkDownloadError(Exception exception) {
                            // The progress notification is removed before the error is reported.
                            notificationManager.cancel(20);
                            try {
                                new AlertDialog.Builder(HomeGridActivity.this)
                                        .setTitle("Download error")
                                        .setMessage(exception.getMessage())
                                        .setPositiveButton(android.R.string.ok, null)
                                        .show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onApkInstallationError(Exception exception) {
                            try {
                                new AlertDialog.Builder(HomeGridActivity.this)
                                        .setTitle("Install error")
                                        .setMessage(exception.getMessage())
                                        .setPositiveButton(android.R.string.ok, null)
                                        .show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onDownloadProgress(int bytesDownloaded, int bytesTotal) {
                            // Switches to a determinate bar; for example, 512000 of 2048000 bytes
                            // shows a quarter filled.
                            notificationBuilder.setProgress(bytesTotal, bytesDownloaded, false);
                            notificationManager.notify(20, notificationBuilder.build());
                        }
                    })
                    .installAsync();
        } else {
            // On a slow network the user only gets a warning and no download starts.
            try {
                new AlertDialog.Builder(HomeGridActivity.this)
                        .setTitle(getString(R.string.apk_update))
                        .setMessage(getString(R.string.apk_update_warning))
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks whether has header image to be displayed
     *
     * @return boolean
     */
    boolean shouldDisplayHeaderImage() {
        // The image is shown only for 9 or fewer sections on a tall, narrow screen measured in dp.
        // For example, 1080x1920 px at density 3 is 360x640 dp with ratio 1.78, so it is shown.
        // Rotated to 640x360 dp the height is 360, so it is hidden.
        boolean shouldDisplay = false;
        // sectionAmount is 0 before the grid is first filled, so an early call passes this test
        // and only the screen shape decides.
        if (sectionAmount <= 9) {
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            float density = displayMetrics.density;
            float height = displayMetrics.heightPixels / density;
            float width = displayMetrics.widthPixels / density;
            float ratio = height / width;
            if (height > 600 && ratio > 1.57F) {
                shouldDisplay = true;
            }
        }
        return shouldDisplay;
    }

    /**
     * Populates grid with sections
     */
    private void populateGrid() {
        // Reads the list from the app on each call, so after a content update the new sections are
        // shown.
        List<Section> sections = app.getEguideSections();
        sectionAmount = sections.size();
        // The header image view can be absent from the inflated layout, in which case it is
        // skipped here.
        if (view.docImg != null) {
            if (shouldDisplayHeaderImage()) {
                view.docImg.setVisibility(View.VISIBLE);
            } else {
                view.docImg.setVisibility(View.GONE);
            }
        }
        // Forces a white background each time the grid is filled.
        view.grid_layout.setBackgroundColor(Color.parseColor("#ffffff"));
        // An empty list shows the error page with its reload button instead of an empty grid.
        if (sections.size() != 0) {
            // A new adapter is made on each call, so views from an older list are not reused.
            view.gridViewSections.setAdapter(new HomeGridAdapter(this, sections, app.geteGuide()));
            setGridViewOnItemClickListener(sections);
        } else {
            displayPageError();
        }
    }

    /**
     * sets OnItemClickListener for the grid view
     *
     * @param sections
     */
    private void setGridViewOnItemClickListener(final List<Section> sections) {
        // The listener holds the same list given to the adapter, so a tapped position indexes the
        // section that cell shows.
        view.gridViewSections.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen section is passed to SectionActivity through the app rather than the
                // intent; onResume clears it again.
                app.setSection(sections.get(position));
                app.getAnalyticsManager().trackEvent("home", "ui_action", "button_press", sections.get(position).name);
                startActivity(new Intent(getApplicationContext(), SectionActivity.class));
            }
        });
    }

    /**
     * A class for holding view resources
     */
    class ViewHolder {
        public GridView gridViewSections;
        private FrameLayout pageStatus;
        LinearLayout grid_layout;
        ImageView docImg;

        public void initViews() {
            // Found as a StaticGridView but stored as a plain GridView.
            gridViewSections = (StaticGridView) findViewById(R.id.gv_sections);
            pageStatus = (FrameLayout) findViewById(R.id.pageStatus);
            grid_layout = (LinearLayout) findViewById(R.id.linear_grid);
            docImg = (ImageView) findViewById(R.id.doctors_img);
        }
    }

    /**
     * Lifecycle method onDestroy
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops a content update that finishes later from calling back into this
        // destroyed activity.
        app.removeUpdateListener(this);
    }

    /**
     * method to call onEguideUpdated action
     *
     * @param newEguide
     * @param oldEguide
     */
    @Override
    public void onEguideUpdated(Eguide newEguide, Eguide oldEguide) {
        // Refreshes the grid from the app's new section list, then clears the slow-network notice
        // so a later slow update is announced again.
        populateGrid();
        app.preferences.clearNotifiedOfSlowNetwork();
        try {
            new AlertDialog.Builder(HomeGridActivity.this)
                    .setTitle("Content update")
                    .setMessage(getString(R.string.content_update_confirmation, String.valueOf(newEguide.version_number), newEguide.changelog))
                    .setPositiveButton(android.R.string.ok, null)
                    .setCancelable(false)
                    .show();
        } catch (Exception e) {
            Log.d("Error", e.getMessage());
        }
    }

    /**
     * method to call onEguideUpdateFailed action
     */
    @Override
    public void onEguideUpdateFailed() {
        try {
            Toast.makeText(getApplicationContext(), "Connection Error", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Log.e("UpdateFailed", e.toString());
        }
    }


    /**
     * Checks if it matches the latest version, else displays an alert dialogue which
     * gives an option to open terms of condition
     *
     * @param config
     */
    private void openTermsAndConditionsDialog(final EguideConfig config) {
        // Prompts only when the config has a disclaimer link and its modified stamp differs from
        // the terms version stored for the current eguide's slug. The dialog cannot be cancelled,
        // and its only button opens the terms screen.
        if (config.disclaimer_link != null && !config.disclaimer_modified.equals(app.preferences.getTermsVersion(app.geteGuide().slug))) {
            try {
                new AlertDialog.Builder(HomeGridActivity.this)
                        .setTitle("Terms and Condition Update")
                        .setMessage("Please read and accept Terms And Conditions")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                openTandCActivity(config);
                            }
                        })
                        .setCancelable(false)
                        .setIcon(R.drawable.icon)
                        .show();
            } catch (Exception e) {
                Log.d("error", e.toString());
            }
        }
    }

    /**
     * method to openTermsAndCondition activity
     *
     * @param config
     */
    private void openTandCActivity(EguideConfig config) {
        Intent termsAndConditionsCheck = new Intent(getApplicationContext(), TermsAndConditionsActivity.class);
        termsAndConditionsCheck.putExtra("url", config.disclaimer_link);
        startActivity(termsAndConditionsCheck);
        // This activity finishes once the terms screen is launched.
        finish();
    }

    /**
     * Displays Error page and gives an option to reload page
     */
    void displayPageError() {
        // Hides the grid and shows the status frame; the reload button below does nothing while
        // offline.
        view.gridViewSections.setVisibility(View.GONE);
        view.pageStatus.setVisibility(View.VISIBLE);
        Button reloadButton = (Button) findViewById(R.id.reloadButton);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (networkStatus()) {
                    view.pageStatus.setVisibility(View.GONE);
                    view.gridViewSections.setVisibility(View.VISIBLE);
                    // Reload reruns the full version check rather than the section load; the
                    // document check then refreshes or updates the grid.
                    new CheckVersionTask().execute();
                }
            }
        });
    }

    /**
     * Lifecycle method onConfigurationChanged
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rotation changes the dp height and aspect ratio, so whether the header image is shown is
        // worked out again.
        if (shouldDisplayHeaderImage()) {
            view.docImg.setVisibility(View.VISIBLE);
        } else {
            view.docImg.setVisibility(View.GONE);
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Lifecycle method onResume
     */
    @Override
    public void onResume() {
        super.onResume();
        // A logged-out user closes the screen; with no eguide loaded the sections are fetched;
        // otherwise the last chosen section is cleared and the version and cache checks run.
        if (!app.getAccountManager().isLoggedIn()) {
            finish();
        } else if (app.geteGuide() == null) {
            populateSectionListTask();
        } else {
            app.setSection(null);
            // Skipped while a content update runs, so a second ContentUpdaterService run is not
            // started.
            if (!app.getEguideManager().isUpdateInProgress) {
                new CheckVersionTask().execute();
            }
            checkCache();
        }
    }

    /**
     * method to populate section list task
     */
    private void populateSectionListTask() {
        // Starting a load while one is already running is ignored; the field is reset in
        // onPostExecute.
        if (populateSectionListTask == null) {
            populateSectionListTask = new PopulateSectionListTask(app) {
                @Override
                protected void onPreExecute() {
                    try {
                        // The dialog can be cancelled, which only closes it; this code does not
                        // cancel the task itself.
                        dialog = new ProgressDialog(HomeGridActivity.this);
                        dialog.setMessage("Loading Content.");
                        dialog.setIndeterminate(false);
                        dialog.setCancelable(true);
                        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                protected void onPostExecute(Boolean success) {
                    // The base class's own handling runs before the dialog is closed and the grid
                    // is refreshed.
                    super.onPostExecute(success);
                    // Cleared first so a later resume can start a new load even if the steps below
                    // throw.
                    populateSectionListTask = null;
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (success) {
                        // Undoes a previous error page by showing the grid again before filling
                        // it.
                        view.pageStatus.setVisibility(View.GONE);
                        view.gridViewSections.setVisibility(View.VISIBLE);
                        populateGrid();
                    } else {
                        displayPageError();
                    }
                }
            };
            populateSectionListTask.execute();
        }
    }

    /**
     * Checks for availabilty of cache and logs a user out if does not exist
     */
    private void checkCache() {
        try {
            // A missing cache file for the current eguide slug logs the user out after clearing
            // stored logins; any exception during the check is treated the same way.
            if (!app.getJsonParser().hasCacheFile(app.getEguideSlug())) {
                app.getDatabaseHelper().clearLoggedUsers();
                setLoggedOut();
            }
        } catch (Exception e) {
            e.printStackTrace();
            app.getDatabaseHelper().clearLoggedUsers();
            setLoggedOut();
        }
    }

    /**
     * lifecycle method onStart
     */
    @Override
    public void onStart() {
        // The tracker is enabled and the screen is recorded before super.onStart runs.
        setTracker(true);
        app.getAnalyticsManager().trackScreen("Home Screen");
        super.onStart();
    }

    /**
     * Lifecycle method onBackPressed
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, InstitutionGroupActivity.class);
        // NEW_TASK together with CLEAR_TASK starts InstitutionGroupActivity in a fresh task and
        // removes the current back stack; the "exit" extra goes with it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("exit", true);
        startActivity(intent);
        finish();
    }

    /**
     * task to check app version in a background thread
     */
    private class CheckVersionTask extends AsyncTask<String, Void, Version> {
        /**
         * Fetches the version on a worker thread; onPostExecute runs on the main thread so it can
         * show dialogs.
         */
        @Override
        protected Version doInBackground(String... params) {
            return app.getJsonParser().getVersionFromUrl();
        }

        @Override
        protected void onPostExecute(Version version) {
            super.onPostExecute(version);
            // The app version check runs before the document check, so an app update prompt comes
            // up before any content dialogs.
            checkAppVersion(version);
            checkDocumentVersion();
        }
    }
}
