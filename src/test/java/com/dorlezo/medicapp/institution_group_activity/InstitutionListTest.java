/*
 * Robolectric tests for the screen that lists institutions and their e-guides from the server's
 * institution-groups feed. showList builds the activity, calls showFragment and idles until the
 * progress bar is hidden, then returns the expandable list. Feed files under TestSupport.data()
 * are deleted or restored to make the server fail. One test covers listing from the server and
 * then from the cache, another covers the error and retry, and a third follows a pick through
 * LoadingActivity to the home grid.
 */
package com.dorlezo.medicapp.institution_group_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.dorlezo.medicapp.LoadingActivity;
import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.TestSupport;
import com.dorlezo.medicapp.home_grid_activity.HomeGridActivity;
import com.dorlezo.medicapp.models.Eguide;
import com.dorlezo.medicapp.models.Institution;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class InstitutionListTest {

    private InstitutionGroupActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /** Starts the institution list and waits until it has loaded; returns its list view. */
    private ExpandableListView showList() throws Exception {
        activity = Robolectric.buildActivity(InstitutionGroupActivity.class).setup().get();
        // Discards intents recorded while the activity was set up, so nextStarted later returns
        // only what the test's own clicks start.
        shadowOf(activity).clearNextStartedActivities();
        activity.showFragment();
        // The progress bar may not exist yet, so it is checked for null before isShown. Loading is
        // finished once it exists and is hidden, whether the load succeeded or failed.
        TestSupport.idleUntil(() -> activity.findViewById(R.id.progress_bar) != null
                && !activity.findViewById(R.id.progress_bar).isShown());
        return (ExpandableListView) activity.findViewById(R.id.expandable_list_view_institutions);
    }

    private static void assertListsTheFeed(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // The feed has one institution group with one e-guide, and the group must start expanded
        // so its child row is on screen.
        assertEquals(1, adapter.getGroupCount());
        assertEquals("Demo Hospital", adapter.getGroup(0));
        assertEquals("Obstetrics and Gynaecology", adapter.getChild(0, 0));
        assertTrue(list.isGroupExpanded(0));
    }

    /** The feed's institutions and e-guides are listed, and the cached feed is used when the server has none. */
    @Test
    public void listsTheFeedFromTheServerThenFromTheCache() throws Exception {
        assertListsTheFeed(showList());
        // The first showList loaded the feed from the server and cached it. With the server's file
        // gone, the second showList must list the same groups from that cache.
        Files.delete(TestSupport.data().resolve("institution-groups.json"));
        assertListsTheFeed(showList());
    }

    /** Without the server and a cached feed the error and retry show; retry loads the list. */
    @Test
    public void showsTheErrorAndRetriesWithoutServerOrCache() throws Exception {
        Path feed = TestSupport.data().resolve("institution-groups.json");
        // The bytes are kept so the feed can be written back before retrying; after reset there is
        // also no cache, so the first load fails.
        byte[] json = Files.readAllBytes(feed);
        Files.delete(feed);
        ExpandableListView list = showList();
        assertTrue(activity.findViewById(R.id.error).isShown());
        assertTrue(activity.findViewById(R.id.btnRetry).isShown());
        Files.write(feed, json);
        activity.findViewById(R.id.btnRetry).performClick();
        // Retry reuses the same activity and list view, so the test waits until that view gets an
        // adapter.
        TestSupport.idleUntil(() -> list.getExpandableListAdapter() != null);
        assertListsTheFeed(list);
    }

    /** Picking an e-guide with a stored login starts loading it with its institution, then goes straight home. */
    @Test
    public void pickingAnEguideWithAStoredLoginLeadsHome() throws Exception {
        TestSupport.loggedInWithCachedEguide();
        // The e-guide stays stored as logged in, but the current login and the e-guide in memory
        // are cleared. The pick must then be resolved from the stored login.
        TestSupport.app().getAccountManager().clearLogin();
        TestSupport.app().getEguideManager().eGuide = null;
        ExpandableListView list = showList();
        // Row 0 is the expanded group header and row 1 its first e-guide, so the test waits until
        // at least two rows exist.
        TestSupport.idleUntil(() -> list.getChildCount() > 1);
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent loading = TestSupport.nextStarted(activity);
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
        // The loading intent carries both the picked e-guide and its institution as serializable
        // extras.
        assertEquals(TestSupport.SLUG, ((Eguide) loading.getSerializableExtra(InstitutionGroupActivity.EGUIDE_TAG)).slug);
        assertEquals("Demo Hospital", ((Institution) loading.getSerializableExtra(InstitutionGroupActivity.INSTITUTION_TAG)).getName());

        LoadingActivity loadingActivity = Robolectric.buildActivity(LoadingActivity.class, loading).setup().get();
        // With a stored login, LoadingActivity goes straight to the home grid and logs the account
        // in again.
        assertEquals(HomeGridActivity.class.getName(), TestSupport.nextStarted(loadingActivity).getComponent().getClassName());
        assertTrue(TestSupport.app().getAccountManager().isLoggedIn());
    }
}
