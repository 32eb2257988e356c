/*
 * Shows one section's HTML text in a WebView, styled with the section's colour and the user's text
 * size. newInstance stores a slug and an optional anchor as arguments. onViewCreated resolves the
 * slug through the hosting SectionActivity, updates that activity's header, logs the screen and
 * sets up the favourites control. When the slug resolves to nothing, it pops the activity's header
 * stacks and the fragment back stack instead. It assumes it is hosted by SectionActivity and casts
 * getActivity() to it.
 */
package com.dorlezo.medicapp.section;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.base.BaseFragment;
import com.dorlezo.medicapp.models.Section;

public class SectionFragment extends BaseFragment {

    private Section section;
    String anchor;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Bundle bundle = getArguments();
        // The anchor is null when newInstance was given an empty one, since it is then not stored.
        String slug = bundle.getString("slug");
        anchor = bundle.getString("anchor");

        final SectionActivity sectionActivity = (SectionActivity) getActivity();
        section = sectionActivity.getSectionFromList(slug);
        if (section == null) {
            returnToPreviousFragment();
        } else {

            // Updating the header here keeps the bar matched to the section shown after every
            // navigation.
            sectionActivity.setSectionHeader(section);
            sectionActivity.setSectionHeaderVisibility(true);

            getMedicApplication().getAnalyticsManager().trackScreen("Section Text View Screen  " + section.name);


            setupWebView();
            sectionActivity.getDatabase().hasFavouriteSection(section);
            super.setupFavourites(section);
        }
    }

    //When the section can't be found.

    private void returnToPreviousFragment() {
        // Drops the header text and colour stacked for this level so the header matches the screen
        // left after the back-stack pop.
        final SectionActivity sectionActivity = (SectionActivity) getActivity();
        sectionActivity.popParentHeadingText();
        sectionActivity.parentColor.pop();
        getActivity().getSupportFragmentManager().popBackStack();

    }

    // Passing styling information to the WebView
    private void setupWebView() {
        WebView wv = findWebViewById(R.id.webViewContent);
        WebSettings webSettings = wv.getSettings();
        // The shared WebView setup is given the section, the anchor to scroll to and these
        // settings.
        webSettings.setSupportMultipleWindows(true);
        super.setupWebView(wv, getContent(), section, anchor, webSettings, null);
    }

    private String getContent() {
        // Appends CSS after the section HTML, colouring table borders, table buttons, h2 and
        // accordion headers with the section colour. With text size 16, h1 to h3 and table buttons
        // get 16px and li, a, p, div and span get 14px.
        final SectionActivity sectionActivity = (SectionActivity) getActivity();
        //Additional styling of table borders and table buttons in the section color.
        String content = section.text + "<style type='text/css'>" +
                ".td_border{background-color:" + section.getColor()  + " !important;}" +
    ".table-btn{color:" + section.getColor()  + " !important;font-size:" + sectionActivity.getTextSize() + "px !important;}table{width: 96% !important;height: auto;margin:2% !important;}</style>" +
                "<meta name='viewport' content='width=device-width, initial-scale=1'>";

        String cssString = String.format(
                "<style type='text/css' >" +
                        "h2 {background-color: %s !important; font-size:" + sectionActivity.getTextSize() + "px !important;}" +
                        "h1 { font-size:" + sectionActivity.getTextSize() + "px !important;}" +
                        " h3 { font-size:" + sectionActivity.getTextSize() + "px !important;}" +
                        " li, a, p, div, span { font-size:" + (sectionActivity.getTextSize() - 2) + "px !important;}" +
                        " .ui-accordion-header{background-color: %s !important;} " +
                        " </style>",
                section.getColor(),
                section.getColor(),
                section.getColor());
        content += cssString;
        return content;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_section_content;
    }

    public static SectionFragment newInstance(String slug, String anchor) {
        final SectionFragment fragment = new SectionFragment();
        final Bundle args = new Bundle();
        // Null or empty anchors are left out of the arguments.
        if (!TextUtils.isEmpty(anchor)) {
            args.putString("anchor", anchor);
        }
        args.putString("slug", slug);
        fragment.setArguments(args);
        return fragment;
    }


}
