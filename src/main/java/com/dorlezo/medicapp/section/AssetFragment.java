/*
 * Displays one asset in a WebView, with the search term highlighted when one is given.
 * onViewCreated finds the asset through the activity by slug, and goes back a screen if it is
 * missing. Otherwise it sets the header, analytics and favourites from the asset's section.
 * getContent builds the page HTML from that section's content, which setupWebView hands to the
 * base class together with the zoom settings.
 */
package com.dorlezo.medicapp.section;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.base.BaseFragment;
import com.dorlezo.medicapp.models.Asset;
import com.dorlezo.medicapp.models.Section;
import com.dorlezo.medicapp.parsers.JsoupParser;

public class AssetFragment extends BaseFragment {

    /**
     * The asset's section, set in onViewCreated before setupWebView runs; getContent reads its
     * content.
     */
    private Section sec;
    public static final String HEAD = "<link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" />";

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = this.getArguments();
        String slug = bundle.getString("slug");
        String searchTerm = bundle.getString("search-term");
        SectionActivity activity = (SectionActivity) getActivity();
        Asset asset = activity.getAssetFromList(slug);
        // A missing asset undoes the navigation: it pops the heading text, the parent colour and
        // the back stack entry.
        if (asset == null) {
            returnToPreviousFragment();
            return;
        }
        sec = asset.getSectionObj();
        activity.setSectionHeader(sec);
        getMedicApplication().getAnalyticsManager().trackScreen(sec.name);
        setupWebView(view, searchTerm);
        activity.getDatabase().hasFavouriteSection(asset);
        super.setupFavourites(asset);
    }

    private void returnToPreviousFragment() {
        SectionActivity activity = (SectionActivity) getActivity();
        activity.popParentHeadingText();
        activity.parentColor.pop();
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.asset_fragment;
    }

    private void setupWebView(View view, String searchTerm) {
        final WebView wv = findWebViewById(R.id.wvTable);
        WebSettings webSettings = getWebSettings();
        super.setupWebView(wv, getContent(searchTerm), sec, "", webSettings, searchTerm);
    }

    private WebSettings getWebSettings() {
        final WebView wv = findWebViewById(R.id.wvTable);
        WebSettings webSettings = wv.getSettings();
        webSettings.setUseWideViewPort(true);
        // The initial scale follows screen density, so a density of 2.0 gives 85 * 2.0 = 170.
        int scaleFactor = (int) (85 * getResources().getDisplayMetrics().density);
        wv.setInitialScale(scaleFactor);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        return webSettings;
    }

    String getContent(String searchTerm) {
        // Puts the viewport meta tag and stylesheet link before the section content, then the
        // table stylesheet from the app assets.
        String head = "<meta name='viewport' content='width=device-width, height=device-height, maximum-scale=3, minimum-scale=0.01, user-scalable=1,initial-scale=10.5'><style type='text/css'></style>"
                + HEAD + (sec.content) + "<link href='file:///android_asset/table.css' type='text/css' media='all' rel='stylesheet'/>";

        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        // Extra-large screens get a 16px paragraph size added after the stylesheets.
        if (screenSize >= Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            head = head + "<style type='text/css'> p{font-size:16px !important;} </style>";
        }
        // Highlighting runs only for a non-empty term, on the whole assembled page.
        if (searchTerm != null && !searchTerm.equals("")) {
            head = new JsoupParser().AddSpanTags(head, searchTerm);
        }
        return head;
    }

    public static AssetFragment newInstance(String slug, String searchTerm) {
        AssetFragment fragment = new AssetFragment();
        Bundle args = new Bundle();
        args.putString("slug", slug);
        args.putString("search-term", searchTerm);
        fragment.setArguments(args);
        return fragment;
    }

}
