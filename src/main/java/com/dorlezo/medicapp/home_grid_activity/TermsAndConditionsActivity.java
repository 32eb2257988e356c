/*
 * Shows terms and conditions fetched from the URL passed in the "url" extra, and the user must
 * accept or reject them. A background task reads the document through the application's shared
 * JSON parser. On success it stores the result, shows the buttons and renders the text in a
 * WebView; on failure it shows a toast and closes. Accepting records the terms' modified value for
 * the current guide and opens the home grid. Rejecting, pressing back, or stopping the activity
 * before accepting clears the login.
 */
package com.dorlezo.medicapp.home_grid_activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.base.BaseActivity;
import com.dorlezo.medicapp.db.AppPreferences;
import com.dorlezo.medicapp.login_activity.LoginActivity;
import com.dorlezo.medicapp.models.Disclaimer;

import java.io.IOException;

public class TermsAndConditionsActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Read from the "initial" extra, defaulting to false; when true, the update notice stays
	 * hidden.
	 */
	private boolean initial;
	private WebView disclaimer_text;
	/**
	 * Non-null only while a fetch is running: onPostExecute clears it, so onDestroy only cancels a
	 * task still in flight.
	 */
	TermsAndConditionsTask termsAndConditionsTask;
	TextView tvUpdate;
	public Button accept;
	public Button reject;

	String url;
	/**
	 * Null until the task finishes; the accept handler reads it, which works because the accept
	 * button is shown only after a non-null result.
	 */
	Disclaimer terms;
	/**
	 * Set on accept, before finish, so that onStop does not clear the login of a user who has just
	 * accepted.
	 */
	boolean accepted = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_tc_splash);

		accept = (Button) findViewById(R.id.btnTermsAccept);
		reject = (Button) findViewById(R.id.btnTermsReject);

		disclaimer_text = (WebView)findViewById(R.id.wv_termsconditions);
		tvUpdate = (TextView) findViewById(R.id.tvUpdate);

		// The text and both buttons stay hidden until the task delivers terms, so nothing can be
		// accepted before it loads.
		disclaimer_text.setVisibility(View.GONE);
		accept.setVisibility(View.GONE);
		accept.setOnClickListener(this);
		reject.setVisibility(View.GONE);
		reject.setOnClickListener(this);

		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		initial = intent.getBooleanExtra("initial", false);
		// The URL is set on the shared parser before the task starts, because the task's
		// getContentFromUrl call takes no URL of its own; with no URL the activity closes at once.
		if (url != null) {
			app.getJsonParser().setUrl(url);

			termsAndConditionsTask = new TermsAndConditionsTask();
			termsAndConditionsTask.execute();
		} else {
			finish();
		}
	}
	@Override
	public void onClick(View v) {

		if(v.getId()==R.id.btnTermsAccept) {

			accepted = true;
			AppPreferences prefs = new AppPreferences(this);
			// Saves the accepted terms' modified value under the current guide's slug.
			prefs.putTermsVersion(app.geteGuide().slug, terms.modified);
			Intent intent = new Intent(getApplicationContext(), HomeGridActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();

		} else if (v.getId() == R.id.btnTermsReject) {

			// Rejecting logs the user out and hands LoginActivity the EXIT extra.
			app.getAccountManager().clearLogin();
			final Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("EXIT", true);
			startActivity(intent);
			finish();
		}
	}

	private void setViewsVisible() {
		if(!initial) {
			tvUpdate.setVisibility(View.VISIBLE);
		}
		accept.setVisibility(View.VISIBLE);
		reject.setVisibility(View.VISIBLE);
	}

	private class TermsAndConditionsTask extends AsyncTask<Void, Void, Disclaimer> {
		ProgressDialog dialog;

		@Override
		protected Disclaimer doInBackground(Void... params) {
			Disclaimer terms = null;

			try {
				terms = app.getJsonParser().getContentFromUrl(Disclaimer.class);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return terms;
		}

		@Override
		protected void onPreExecute() {
			// If the dialog cannot be created, the error is only logged and dialog stays null;
			// every later use checks for null.
			try {
				dialog = new ProgressDialog(TermsAndConditionsActivity.this);
				dialog.setMessage("Loading...");
				dialog.setCancelable(false);
				dialog.show();
			} catch (Exception e) {
				Log.d("error", e.toString());
			}
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Disclaimer terms) {
			super.onPostExecute(terms);
			// The result is stored even when it is null; the activity then finishes.
			setTerms(terms);
			if (terms != null) {
				setViewsVisible();
				loadWebView(terms);
			} else {
				Toast.makeText(
						getApplicationContext(),
						"Error occured. Please try again.",
						Toast.LENGTH_LONG).show();
				finish();
			}

			if (dialog != null) {
				dialog.dismiss();
			}
			termsAndConditionsTask = null;
		}
	}

	public void setTerms(Disclaimer terms) {
		this.terms = terms;
	}

	public Disclaimer getTerms() {
		return terms;
	}

	private void loadWebView(Disclaimer terms){
		
		// The same gray fills both %s slots in the style block.
		final String accordianColorWithHash = "#555555";
		final String cssString = String.format("<style type='text/css'> h1 {font-size:10px !important;} h2 {background-color: %s !important; font-size:10px !important;} h3 { font-size:10px !important;} li, a, p, div, span { font-size:10px !important;} .ui-accordion-header{background-color: %s !important;}</style>",
				accordianColorWithHash,
				accordianColorWithHash);
		
		// The 10px style block is appended after the HTML and written back into terms.text, so the
		// stored terms object carries it too.
		terms.text = terms.text + cssString;
		// The asset base URL makes relative references in the HTML resolve against the app's
		// bundled assets.
		disclaimer_text.loadDataWithBaseURL("file:///android_asset/", terms.text,"text/html", "UTF-8",null);

		// With a plain WebViewClient, followed links load inside this WebView instead of in an
		// external browser.
		disclaimer_text.setWebViewClient( new WebViewClient());
		disclaimer_text.setWebChromeClient(new WebChromeClient());

		disclaimer_text.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		app.getAccountManager().clearLogin();
	}

	@Override
	protected void onDestroy() {
		// Cancels a running fetch and dismisses its dialog, so the dialog does not outlive its
		// window.
		if (termsAndConditionsTask != null) {
			termsAndConditionsTask.cancel(true);
			if (termsAndConditionsTask.dialog != null) termsAndConditionsTask.dialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onStop() {
		// Leaving the screen in any way without accepting, including sending the app to the
		// background, logs the user out.
		if(!accepted) {
			app.getAccountManager().clearLogin();
		}
		super.onStop();
	}
}
