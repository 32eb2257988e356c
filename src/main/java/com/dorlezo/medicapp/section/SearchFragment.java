/*
 * Displays a section's text in a WebView, styled with the section's colour and the user's text
 * size, and with the search term highlighted. onViewCreated looks up the section by slug through
 * the application, shows the coloured header and tracks the screen. It then builds the content and
 * passes it to the base class setupWebView, and sets up favourites. getContent adds CSS blocks to
 * the section text and runs highlighting on the result.
 */
package com.dorlezo.medicapp.section;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.base.BaseFragment;
import com.dorlezo.medicapp.models.Section;
import com.dorlezo.medicapp.parsers.JsoupParser;

public class SearchFragment extends BaseFragment {
    private Section section;

    public static SearchFragment newInstance(String slug, String search_term) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString("slug", slug);
        args.putString("search_term", search_term);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = this.getArguments();
        String slug = bundle.getString("slug");
        // The section must exist for this slug, since its name and colour are read right after.
        section = medicApplication.getSectionFromList(slug);
        setHeader();
        getMedicApplication().getAnalyticsManager().trackScreen(section.name);
        String searchTerm = bundle.getString("search_term");
        setupWebView(searchTerm, medicApplication.preferences.getTextSize());
        setupFavourites(section);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_section_content;
    }

    private void setupWebView(String searchTerm, int textSize) {
        WebView wv = findWebViewById(R.id.webViewContent);
        WebSettings webSettings = wv.getSettings();
        String content = getContent(searchTerm, textSize);
        super.setupWebView(wv, content, section, "", webSettings, searchTerm);
    }

    private String getContent(String searchTerm, int textSize) {
        SectionActivity sectionActivity = (SectionActivity) getActivity();
        // First style block: h1 and table button sizes come from the activity's text size, and the
        // table cells and buttons take the section colour.
        String content = section.text + "<style type='text/css'>"
                + "h1 { font-size:" + sectionActivity.getTextSize() + "px !important;} "
                + "table{width: 90% !important;height: auto;margin-left:auto;margin-right:auto}"
                + ".td_border{background-color:" + section.getColor() + " !important;}"
                + ".table-btn{color:" + section.getColor() + " !important;font-size:" + sectionActivity.getTextSize() + "px !important;" + "</style>";

        JsoupParser jsoupParser = new JsoupParser();
        content = jsoupParser.AddSpanTags(content, searchTerm);
        // Second block uses the preference text size, with body text two pixels smaller, for
        // example 16px headings and 14px paragraphs; both %s take the section colour.
        final String cssString = String.format(
                "<style type='text/css'> h1 {font-size:" + textSize + "px !important;} h2 {background-color: %s !important; font-size:" + textSize + "px !important;} h3 { font-size:" + textSize + "px !important;} li, a, p, div, span { font-size:" + (textSize - 2) + "px !important;} .ui-accordion-header{background-color: %s !important;}</style>",
                section.getColor(), section.getColor());

        content = content + cssString;

        // Highlighting runs again on the content with the second style block added, but only for a
        // non-empty term.
        if (searchTerm != null && !searchTerm.equals("")) {
            content = new JsoupParser().AddSpanTags(content, searchTerm);
        }

        return content;
    }

    private void setHeader() {
        SectionActivity sectionActivity = (SectionActivity) getActivity();
        sectionActivity.setSectionHeader(section);
        // The section colour must be a format Color.parseColor accepts, or the header cannot be
        // coloured.
        sectionActivity.layoutSectionHeader.setBackgroundColor(Color.parseColor(section.getColor()));
        sectionActivity.setSectionHeaderVisibility(true);
    }
}
