package com.dorlezo.medicapp.walkthrough;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.TestSupport;
import com.dorlezo.medicapp.db.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WalkthroughTest {

    private WalkthroughActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Each test gets a freshly built activity after the reset, so the pager starts at page 0.
        activity = Robolectric.buildActivity(WalkthroughActivity.class).setup().get();
    }

    /** Take tour moves to the next page and hides the popup; the walkthrough is remembered as done. */
    @Test
    public void takeTourMovesOnAndIsRemembered() {
        activity.findViewById(R.id.btnTakeTour).performClick();
        // Item 1 is the second page.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(View.GONE, activity.findViewById(R.id.tourPopup).getVisibility());
        // The flag is read straight from shared preferences, so it is stored at once on the click.
        assertTrue(TestSupport.app().preferences.getSharedPreferences().getBoolean(AppPreferences.WALKTHROUGH_DONE, false));
    }

    /** Skip and exit each close the walkthrough. */
    @Test
    public void skipAndExitClose() {
        activity.findViewById(R.id.btnSkipTour).performClick();
        assertTrue(activity.isFinishing());
        // A second activity is built because the first is already finishing.
        WalkthroughActivity other = Robolectric.buildActivity(WalkthroughActivity.class).setup().get();
        other.findViewById(R.id.btnExit).performClick();
        assertTrue(other.isFinishing());
    }

    /** Settling on the empty page past the last one closes the walkthrough. */
    @Test
    public void swipingPastTheLastPageCloses() {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(WalkthroughAdapter.pages.length, false);
        // The index pages.length set above is one past the last real page. With no animation the
        // pager settles there at once.
        assertTrue(activity.isFinishing());
    }
}
