package com.dorlezo.medicapp.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.TestSupport;
import com.dorlezo.medicapp.util.WebViewFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class SectionTest {

    private SectionActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        Path eguide = TestSupport.data().resolve("eguides/obstetrics-and-gynaecology.json");
        // The link is added to the cached file before login reads it. The \" escapes keep the
        // quotes valid inside the JSON string.
        Files.writeString(eguide, Files.readString(eguide)
                .replace("Leaflet:", "See <a href=\\\"section://antenatal-care\\\">antenatal care</a>. Leaflet:"));
        TestSupport.loggedInWithCachedEguide();
    }

    private void open(String slug) {
        // The section is picked through the app before the activity is built, because the activity
        // shows that section.
        TestSupport.app().setSection(TestSupport.app().getSectionFromList(slug));
        activity = Robolectric.buildActivity(SectionActivity.class).setup().get();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    private String text(int webViewId) {
        return shadowOf((WebView) shown().getView().findViewById(webViewId)).getLastLoadDataWithBaseURL().data;
    }

    private WebView follow(String link) {
        assertTrue(text(R.id.webViewContent).contains(link));
        WebView webView = shown().getView().findViewById(R.id.webViewContent);
        // The client's shouldOverrideUrlLoading is called directly, standing for a tap on the
        // link. The assertion above makes sure the link is really in the text.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link);
        return webView;
    }

    private String header() {
        return ((TextView) activity.findViewById(R.id.tv_section_header)).getText().toString();
    }

    private void back() {
        activity.findViewById(R.id.ibBack).performClick();
    }

    /** A section with sub-sections lists them under its text; a pick shows the sub-section's text. */
    @Test
    public void subSectionListLeadsToText() {
        open("obstetrics");
        ListView list = shown().getView().findViewById(R.id.lvSections);
        // Position 0 is the header row holding the section's own text, so sub-sections start at 1.
        // That is 3 rows for 2 sub-sections.
        WebView intro = list.getAdapter().getView(0, null, list).findViewById(R.id.wv_list_header);
        assertTrue(shadowOf(intro).getLastLoadDataWithBaseURL().data.contains("Care in pregnancy and labour."));
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Antenatal care", list.getAdapter().getItem(1).toString());

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertTrue(shown() instanceof SectionFragment);
        assertTrue(text(R.id.webViewContent).contains("Offer the booking visit before 10 weeks."));
    }

    /** Table and image links open AssetFragment, web links WebViewFragment, section links that section at its anchor. */
    @Test
    public void linksInTheText() {
        open("antenatal-care");
        // The table link keeps its space; it is passed exactly as written in the text.
        follow("table://t_antenatal-care 1");
        assertTrue(shown() instanceof AssetFragment);
        assertTrue(text(R.id.wvTable).contains("Blood group and antibodies"));
        back();
        follow("img://media/sectionimages/fundal-height.png");
        assertTrue(text(R.id.wvTable).contains("fundal-height.png"));
        back();
        follow("http://www.example.org/guidelines/antenatal");
        assertTrue(shown() instanceof WebViewFragment);
        assertEquals("http://www.example.org/guidelines/antenatal",
                shadowOf((WebView) shown().getView().findViewById(R.id.wvUrl)).getLastLoadedUrl());
        back();
        follow("section://labour-ward");
        assertTrue(text(R.id.webViewContent).contains("Record observations on the partogram."));

        follow("section://antenatal-care/#booking");
        WebView target = shown().getView().findViewById(R.id.webViewContent);
        // Robolectric never loads the page, so onPageFinished is called by hand. That call is what
        // sends the anchor script.
        shadowOf(target).getWebViewClient().onPageFinished(target, "file:///android_asset/");
        assertEquals("javascript:HiAnchor('#booking')", shadowOf(target).getLastLoadedUrl());
    }

    /** A link to a section the e-guide lacks opens nothing; back still restores the previous heading. */
    @Test
    public void missingSectionLinkKeepsTheHeadings() {
        open("gynaecology");
        follow("section://antenatal-care");
        WebView webView = shown().getView().findViewById(R.id.webViewContent);
        // The shown text must stay that of the last section opened.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "section://no-such-section");
        assertTrue(text(R.id.webViewContent).contains("Offer the booking visit before 10 weeks."));
        back();
        assertEquals("Gynaecology", header());
    }

    /** Back from a linked section restores the previous heading and colour. */
    @Test
    public void backRestoresHeadingAndColour() {
        open("gynaecology");
        follow("section://antenatal-care");
        // A linked section shows its own parent's heading, not the heading of the section the link
        // came from.
        assertEquals("Obstetrics", header());
        back();
        assertEquals("Gynaecology", header());
        // The header colour must return to the gynaecology section's colour as well.
        assertEquals(Color.parseColor("#00796b"),
                ((ColorDrawable) activity.findViewById(R.id.rel_section_header).getBackground()).getColor());
    }
}
