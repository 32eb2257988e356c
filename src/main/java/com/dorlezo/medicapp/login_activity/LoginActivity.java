/*
 * Signs a user in against an e-guide slug taken from the launching intent's e-guide, the app's
 * stored slug or a default constant, sending the typed credentials with the current-version
 * request. A 401 answer marks the password wrong, any other failing status shows a no-connection
 * toast, and success stores the login, downloads content unless the cached e-guide has the same
 * slug, then opens the terms or the home grid, with the walkthrough on top until it is done. A
 * second button fetches an access-request address and opens a mail chooser.
 */
package com.dorlezo.medicapp.login_activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.api.ApiConstants;
import com.dorlezo.medicapp.base.BaseActivity;
import com.dorlezo.medicapp.content_update.ContentUpdateTask;
import com.dorlezo.medicapp.content_update.LoadMainConfigJsonTask;
import com.dorlezo.medicapp.content_update.SimpleEguideResourceTask;
import com.dorlezo.medicapp.db.AppPreferences;
import com.dorlezo.medicapp.home_grid_activity.HomeGridActivity;
import com.dorlezo.medicapp.home_grid_activity.TermsAndConditionsActivity;
import com.dorlezo.medicapp.institution_group_activity.InstitutionGroupActivity;
import com.dorlezo.medicapp.models.Eguide;
import com.dorlezo.medicapp.models.EguideConfig;
import com.dorlezo.medicapp.models.Institution;
import com.dorlezo.medicapp.models.SimpleEguide;
import com.dorlezo.medicapp.models.SimpleEguideResource;
import com.dorlezo.medicapp.walkthrough.WalkthroughActivity;

/**
 * Signs a user in to the e-guide: the credentials are checked with the e-guide's version check,
 * the content is downloaded when none is cached, then the terms or the home grid follow.
 */
public class LoginActivity extends BaseActivity {

    private EditText email;
    private EditText password;
    private View loginForm;
    private View loginStatus;
    /**
     * Set only when launched with an e-guide extra; then it supplies the slug and becomes the
     * current e-guide after login.
     */
    private Eguide wrapperEguide;
    private String institutionName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        wrapperEguide = (Eguide) getIntent().getSerializableExtra(InstitutionGroupActivity.EGUIDE_TAG);
        Institution institution = (Institution) getIntent().getSerializableExtra(InstitutionGroupActivity.INSTITUTION_TAG);
        // Without an institution extra, the name saved in preferences is shown and stored with the
        // login.
        institutionName = institution != null ? institution.getName() : app.preferences.getInstitutionName();

        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.password);
        loginForm = findViewById(R.id.login_form);
        loginStatus = findViewById(R.id.login_status);
        ((TextView) findViewById(R.id.tvInstitutionName)).setText(institutionName);
        // Failing to find its own package info only leaves the version label unset.
        try {
            ((TextView) findViewById(R.id.tvVersion)).setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        findViewById(R.id.btnLogin).setOnClickListener(this);
        findViewById(R.id.tvGetAccess).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnLogin) {
            attemptLogin();
        } else if (view.getId() == R.id.tvGetAccess) {
            requestAccess();
        }
    }

    /**
     * Prefers the wrapper e-guide's slug, then the app's; a null or empty result falls back to
     * ApiConstants.EGUIDE_SLUG.
     */
    private String getSlug() {
        String slug = wrapperEguide != null ? wrapperEguide.slug : app.getEguideSlug();
        return TextUtils.isEmpty(slug) ? ApiConstants.EGUIDE_SLUG : slug;
    }

    private void attemptLogin() {
        final String user = email.getText().toString();
        final String pass = password.getText().toString();
        email.setError(null);
        password.setError(null);
        // Picks the first empty field, email before password, so only one error shows; with both
        // empty only the email is marked.
        EditText emptyField = TextUtils.isEmpty(user) ? email : TextUtils.isEmpty(pass) ? password : null;
        if (emptyField != null) {
            emptyField.setError(getString(R.string.error_field_required));
            emptyField.requestFocus();
            return;
        }
        showProgress(true);
        // Read once so the version request, the stored login and the cached-content check all use
        // the same slug.
        final String slug = getSlug();
        new LoadMainConfigJsonTask().setApplication(app).setListener(new LoadMainConfigJsonTask.DocumentVersionCheckedListener() {
            @Override
            public void onDocumentVersionChecked(EguideConfig config, boolean canUpdateContent) {
                // 401 means the credentials were refused; it is checked first so it gets the
                // password error rather than the generic connection toast.
                if (config.statusCode == 401) {
                    showProgress(false);
                    password.setError(getString(R.string.error_invalid_password));
                    password.requestFocus();
                } else if (!config.statusCodeOk()) {
                    showProgress(false);
                    Toast.makeText(LoginActivity.this, R.string.no_connection, Toast.LENGTH_LONG).show();
                } else {
                    onLoggedIn(config, slug, user, pass);
                }
            }
        }).execute(ApiConstants.getEguideCurrentVersionJson(app.getAccountManager().generateCredentials(user, pass), slug));
    }

    private void onLoggedIn(final EguideConfig config, final String slug, String user, String pass) {
        app.getAccountManager().setLoggedIn(user, pass);
        // The login is recorded before any content download, so it stays stored even when that
        // download fails.
        app.getDatabaseHelper().addLoggedInEguide(slug, user, pass, institutionName);
        // Only a login started with a wrapper e-guide switches the app's current slug and e-guide.
        if (wrapperEguide != null) {
            app.setEguideSlug(slug);
            app.setCurrentEguide(wrapperEguide);
        }
        // Content already cached for this same slug is reused; otherwise it is downloaded from
        // config.url.
        if (app.hasEguide() && slug.equals(app.geteGuide().slug)) {
            openNextScreen(config, slug);
            return;
        }
        new ContentUpdateTask() {
            @Override
            protected void onPostExecute(Eguide eguide) {
                super.onPostExecute(eguide);
                // Stored before the null check, so a failed download also passes null to
                // seteGuide.
                app.seteGuide(eguide);
                if (eguide == null) {
                    showProgress(false);
                    Toast.makeText(LoginActivity.this, R.string.no_connection, Toast.LENGTH_LONG).show();
                    return;
                }
                app.onDoUpdate();
                openNextScreen(config, slug);
            }
        }.setApplication(app).executeContent(config.url);
    }

    private void openNextScreen(EguideConfig config, String slug) {
        Intent next;
        // The terms screen opens when a disclaimer link exists and its modified stamp differs from
        // the one saved for this slug; for example, saved stamp A against server stamp B shows the
        // terms with initial set to true.
        if (config.disclaimer_link != null && !config.disclaimer_modified.equals(app.preferences.getTermsVersion(slug))) {
            next = new Intent(this, TermsAndConditionsActivity.class);
            next.putExtra("url", config.disclaimer_link);
            next.putExtra("initial", true);
        } else {
            next = new Intent(this, HomeGridActivity.class);
        }
        startActivity(next);
        // Started after the next screen so the walkthrough lies on top and that screen appears
        // when it closes; it keeps showing on each login until WALKTHROUGH_DONE is true.
        if (!app.preferences.getSharedPreferences().getBoolean(AppPreferences.WALKTHROUGH_DONE, false)) {
            startActivity(new Intent(this, WalkthroughActivity.class));
        }
        // Finishing removes the login screen, so back does not return to it.
        finish();
    }

    private void requestAccess() {
        new SimpleEguideResourceTask(app) {
            @Override
            protected void onPostExecute(SimpleEguideResource result) {
                // A null result, or one without an e-guide, is handled like a missing address.
                SimpleEguide simpleEguide = result == null ? null : result.getFirstSimpleEguides();
                if (simpleEguide == null || TextUtils.isEmpty(simpleEguide.getAccessRequestEmailAddress())) {
                    Toast.makeText(LoginActivity.this, R.string.access_email_error, Toast.LENGTH_LONG).show();
                    return;
                }
                Intent email = new Intent(Intent.ACTION_SEND);
                email.setType("message/rfc822");
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{simpleEguide.getAccessRequestEmailAddress()});
                email.putExtra(Intent.EXTRA_SUBJECT, simpleEguide.getAccessRequestEmailSubject());
                email.putExtra(Intent.EXTRA_TEXT, simpleEguide.getAccessRequestEmailBody());
                startActivity(Intent.createChooser(email, getString(R.string.request_login_details)));
            }
        }.execute(ApiConstants.getSimpleEguide(getSlug()));
    }

    /**
     * Swaps the form and the progress panel; the signing-in text is set only when showing.
     */
    private void showProgress(boolean show) {
        loginStatus.setVisibility(show ? View.VISIBLE : View.GONE);
        loginForm.setVisibility(show ? View.GONE : View.VISIBLE);
        if (show) {
            ((TextView) findViewById(R.id.login_status_message)).setText(R.string.login_progress_signing_in);
        }
    }
}
