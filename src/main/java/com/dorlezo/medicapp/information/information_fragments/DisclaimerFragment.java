/*
 * Shows the platform's terms text in a JavaScript-enabled WebView inside SectionActivity. The host
 * activity supplies the terms HTML and the current text size. getContent appends an accordion
 * script call, a table style and font-size rules before the page loads.
 */
package com.dorlezo.medicapp.information.information_fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.base.BaseFragment;
import com.dorlezo.medicapp.custom_views.CustomWebViewClient;
import com.dorlezo.medicapp.section.SectionActivity;

public class DisclaimerFragment extends BaseFragment{

	/**
	 * Set in onViewCreated before getContent runs, because getContent reads the text size from it;
	 * the cast requires a SectionActivity host.
	 */
	SectionActivity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates its own layout here instead of relying on getLayoutRes.
		View view = inflater.inflate(R.layout.fragment_tc, container, false);
		return view;
	}
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		WebView webViewContent;
		webViewContent = (WebView) view.findViewById(R.id.webViewContent);
		activity = (SectionActivity) getActivity();
		String termsAndConditions = activity.getMedicApplication().getDisclaimerByPlatform();
		WebSettings webSettings = webViewContent.getSettings();
		// JavaScript is required for the makeAccordion() call that getContent appends.
		webSettings.setJavaScriptEnabled(true);
		//Support DOM storage
		webSettings.setDomStorageEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        // Relative references in the HTML resolve against the app's assets.
        webViewContent.loadDataWithBaseURL("file:///android_asset/", this.getContent(termsAndConditions),
        		"text/html", "UTF-8", null);
        webViewContent.setWebViewClient(new CustomWebViewClient(activity.getSection(), activity, false, "", null));
	}

	/**
	 * Prepares the content for display
	 * @param html string containing the html
	 * @return formatted content
	 */
	private String getContent(String html) {
		// The script and table style come after the terms HTML, so they run and apply once the
		// content is parsed; tables get 90% width and are centered.
		String contentString = html + "<script>makeAccordion();</script><style type='text/css'>table{width: 90% !important;height: auto;margin-left:auto;margin-right:auto}</style>";

		final String accordianColorWithHash = "#555555";
		// With a text size of 16, h1 to h3 get 16px and li, a, p, div and span get 14px; h2 and
		// accordion headers get a gray background.
		final String cssString =
				String.format("<style type='text/css'> h1 {font-size:" + activity.getTextSize() + "px !important;} h2 {background-color: %s !important; font-size:" + activity.getTextSize() + "px !important;} h3 { font-size:" + activity.getTextSize() + "px !important;} li, a, p, div, span { font-size:" + (activity.getTextSize()-2) + "px !important;} .ui-accordion-header{background-color: %s !important;}</style>",
						accordianColorWithHash,
						accordianColorWithHash);

		return contentString + cssString;
	}

	public static DisclaimerFragment newInstance() {
		DisclaimerFragment fragment = new DisclaimerFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}
}
