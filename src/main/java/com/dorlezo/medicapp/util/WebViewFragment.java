/*
 * Loads the URL given to newInstance in a WebView with JavaScript on, keeping the URL in the
 * fragment arguments so it survives the fragment being recreated.
 */
package com.dorlezo.medicapp.util;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.base.BaseFragment;

/**
 * Shows a web link from the section text inside the app.
 */
public class WebViewFragment extends BaseFragment {

    private static final String URL = "url";

    public static WebViewFragment newInstance(String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.web_view_fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WebView wvUrl = findWebViewById(R.id.wvUrl);
        wvUrl.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        wvUrl.setWebViewClient(new WebViewClient());
        wvUrl.loadUrl(getArguments().getString(URL));
    }
}
