/*
 * Drives favourites through the UI against an e-guide cached from the local server. One test
 * toggles the favourite button on a section, and then on a table asset reached through a link in
 * the section's web content. The others open the favourites list from the home screen's star
 * button. They check the list's order, its opening of an asset, and its message when nothing is
 * stored.
 */
package com.dorlezo.medicapp.favourites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import com.dorlezo.medicapp.MedicApplication;
import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.TestSupport;
import com.dorlezo.medicapp.home_grid_activity.HomeGridActivity;
import com.dorlezo.medicapp.models.Asset;
import com.dorlezo.medicapp.section.AssetFragment;
import com.dorlezo.medicapp.section.SectionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    private MedicApplication app;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.loggedInWithCachedEguide();
        app = TestSupport.app();
        // Storing the server's terms version marks the terms as accepted, so no terms dialog
        // interrupts the screens under test.
        app.preferences.putTermsVersion(TestSupport.SLUG, TestSupport.TERMS_VERSION);
    }

    /**
     * R.id.fragment is the container SectionActivity shows its fragments in; reading it after each
     * step gives the fragment now on screen.
     */
    private static Fragment shown(SectionActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    /**
     * Two clicks must bring both the label and the database back to the start, so the item must
     * not be a favourite beforehand.
     */
    private void assertButtonToggles(Fragment fragment, Asset item) {
        Button button = fragment.getView().findViewById(R.id.btnAddFavourite);
        button.performClick();
        assertEquals(app.getString(R.string.remove_from_favourites), button.getText().toString());
        assertTrue(app.getDatabaseHelper().hasFavouriteSection(item));
        button.performClick();
        assertEquals(app.getString(R.string.add_to_favourites), button.getText().toString());
        assertFalse(app.getDatabaseHelper().hasFavouriteSection(item));
    }

    private SectionActivity starFromHome() throws Exception {
        HomeGridActivity home = Robolectric.buildActivity(HomeGridActivity.class).setup().get();
        // The star starts SectionActivity, and the started intent is built into a real activity so
        // its favourites list loads.
        home.findViewById(R.id.ibFavourites).performClick();
        return Robolectric.buildActivity(SectionActivity.class, TestSupport.nextStarted(home)).setup().get();
    }

    /** The button on a section and on an asset adds it to the favourites and removes it again. */
    @Test
    public void addAndRemoveOnSectionAndAsset() {
        // SectionActivity started without extras shows the section set on the application here.
        app.setSection(app.getSectionFromList("antenatal-care"));
        SectionActivity activity = Robolectric.buildActivity(SectionActivity.class).setup().get();
        assertButtonToggles(shown(activity), app.getSectionFromList("antenatal-care"));

        WebView text = shown(activity).getView().findViewById(R.id.webViewContent);
        shadowOf(text).getWebViewClient().shouldOverrideUrlLoading(text, "table://t_antenatal-care 1");
        assertButtonToggles(shown(activity), app.getAssetFromList("t_antenatal-care 1"));
    }

    /** The star lists the favourites and a pick opens one. */
    @Test
    public void starListsFavouritesAndOpensOne() throws Exception {
        // The expected list order below matches the order the two favourites are added here.
        app.getDatabaseHelper().addFavoriteSection(app.getSectionFromList("labour-ward"));
        app.getDatabaseHelper().addFavoriteSection(app.getAssetFromList("t_antenatal-care 1"));
        SectionActivity favourites = starFromHome();
        ListView list = shown(favourites).getView().findViewById(R.id.lvSections);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Labour ward", list.getAdapter().getItem(0).toString());
        assertEquals("Booking bloods", list.getAdapter().getItem(1).toString());

        // Position 1 is the asset, which FavouritesListFragment opens as AssetFragment without the
        // section lookup.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertTrue(shown(favourites) instanceof AssetFragment);
        WebView table = shown(favourites).getView().findViewById(R.id.wvTable);
        // The table's HTML is passed through loadDataWithBaseURL, so its text is found in the last
        // data loaded.
        assertTrue(shadowOf(table).getLastLoadDataWithBaseURL().data.contains("Blood group and antibodies"));
    }

    /** With no favourites the star says so. */
    @Test
    public void starWithoutFavouritesShowsTheMessage() throws Exception {
        // After reset no favourites are stored, so opening the list only shows the empty message.
        starFromHome();
        assertEquals(app.getString(R.string.favourites_empty), ShadowToast.getTextOfLatestToast());
    }
}
