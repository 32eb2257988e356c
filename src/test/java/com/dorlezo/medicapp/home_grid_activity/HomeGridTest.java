/*
 * Checks the home grid built from the e-guide cached in setUp. The grid shows one tile per
 * top-level section with its name and icon, and a tap opens SectionActivity after setting the
 * application's current section. A recycled tile takes its new section's colour. The search box
 * starts a search only at three letters or more.
 */
package com.dorlezo.medicapp.home_grid_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.TestSupport;
import com.dorlezo.medicapp.models.Eguide;
import com.dorlezo.medicapp.section.SectionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeGridTest {

    private Eguide eguide;
    private HomeGridActivity home;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // The loaded e-guide is kept so tile counts and colours can be compared against its
        // sections list.
        eguide = TestSupport.loggedInWithCachedEguide();
        TestSupport.app().preferences.putTermsVersion(eguide.slug, TestSupport.TERMS_VERSION);
        home = Robolectric.buildActivity(HomeGridActivity.class).setup().get();
    }

    /** The top sections are tiles with name and icon; a tap opens SectionActivity on that section. */
    @Test
    public void tilesOpenTheirSection() throws Exception {
        GridView grid = home.findViewById(R.id.gv_sections);
        assertEquals(eguide.sections.size(), grid.getAdapter().getCount());
        // Position 1 is the second top section; with no convertView the adapter inflates a fresh
        // tile.
        View tile = grid.getAdapter().getView(1, null, grid);
        assertEquals("Gynaecology", ((TextView) tile.findViewById(R.id.grid_item_text)).getText().toString());
        ImageView icon = tile.findViewById(R.id.grid_item_image);
        // The icon is waited for before clicking, since it is not set when the tile is created.
        TestSupport.idleUntil(() -> icon.getDrawable() != null);

        // performItemClick reaches the grid's listener with position 1 and id 1.
        grid.performItemClick(tile, 1, 1);
        Intent started = TestSupport.nextStarted(home);
        assertEquals(SectionActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Gynaecology", TestSupport.app().getSection().name);
    }

    /** A reused tile takes its own section's title colour (white icon set). */
    @Test
    public void reusedTileTakesItsSectionColour() {
        GridView grid = home.findViewById(R.id.gv_sections);
        // Passing the position-0 tile as convertView makes the adapter reuse it; its text colour
        // must then be the position-1 section's, not the one left from position 0.
        View tile = grid.getAdapter().getView(1, grid.getAdapter().getView(0, null, grid), grid);
        assertEquals(eguide.sections.get(1).getColorInt(), ((TextView) tile.findViewById(R.id.grid_item_text)).getCurrentTextColor());
    }

    /** Enter in the search box searches with 3 letters or more, else shows the message. */
    @Test
    public void searchBoxNeedsThreeLetters() throws Exception {
        EditText search = home.findViewById(R.id.editSearch);
        search.setText("pr");
        // Two letters fall under the three-letter minimum, so Enter shows the toast and starts
        // nothing.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("Search requires minimum 3 letters", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        // Nine letters pass the check, and the term reaches SectionActivity in the searchTerm
        // extra.
        search.setText("pregnancy");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Intent started = TestSupport.nextStarted(home);
        assertEquals(SectionActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("pregnancy", started.getStringExtra("searchTerm"));
    }
}
