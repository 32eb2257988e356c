/*
 * Renders the guide's introduction HTML in a WebView and records the screen view. The text comes
 * from the guide under the same INTRODUCTION key that the menu checks before it shows this entry.
 */
package com.dorlezo.medicapp.information.information_fragments;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.base.BaseFragment;
import com.dorlezo.medicapp.eguide.EguideManager;

public class IntroductionFragment extends BaseFragment {

	@Override
	protected int getLayoutRes() {
		return R.layout.introduction_fragment;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		analyse();

		WebView wvContent = (WebView) this.findViewById(R.id.tvIntro);
		// The asset base URL makes relative references in the introduction HTML resolve against
		// bundled assets.
		wvContent.loadDataWithBaseURL("file:///android_asset/", this.medicApplication.getFromEguide(EguideManager.INTRODUCTION),
				"text/html", "UTF-8", null);
		// With plain clients, links open inside this WebView and basic browser-chrome events get
		// default handling.
		wvContent.setWebViewClient(new WebViewClient());
		wvContent.setWebChromeClient(new WebChromeClient());

	}
	void analyse() {
		this.getMedicApplication().getAnalyticsManager().trackScreen("Introduction");
	}

	public static IntroductionFragment newInstance() {
		IntroductionFragment fragment = new IntroductionFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}
}
