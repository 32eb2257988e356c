package com.dorlezo.medicapp.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.TestSupport;
import com.dorlezo.medicapp.section.SearchFragment;
import com.dorlezo.medicapp.section.SectionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private SectionActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.loggedInWithCachedEguide();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    private ListView list() {
        return shown().getView().findViewById(R.id.lvSearchItems);
    }

    private Set<String> results(ListAdapter before) throws Exception {
        // Waits until the list holds a different adapter, so old results are never read as new
        // ones. Passing null waits for the first adapter.
        TestSupport.idleUntil(() -> list().getAdapter() != before);
        Set<String> names = new HashSet<>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            names.add(list().getAdapter().getItem(i).toString());
        }
        return names;
    }

    private Set<String> search(String term) throws Exception {
        ListAdapter before = list().getAdapter();
        EditText box = shown().getView().findViewById(R.id.editSearch);
        box.setText(term);
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // A term under 3 letters is refused and no new adapter ever arrives, so waiting would
        // never end; null is returned instead.
        return term.length() < 3 ? null : results(before);
    }

    private Set<String> searchFromHeader(String slug, int scopeButton, String term) throws Exception {
        TestSupport.app().setSection(TestSupport.app().getSectionFromList(slug));
        activity = Robolectric.buildActivity(SectionActivity.class).setup().get();
        activity.findViewById(R.id.tv_section_header_search).performClick();
        // In the scope dialog, positive searches this section and negative searches the whole app.
        ShadowAlertDialog.getLatestAlertDialog().getButton(scopeButton).performClick();
        // The main looper is idled so the chosen scope is in effect before the term is typed.
        shadowOf(Looper.getMainLooper()).idle();
        return search(term);
    }

    /** The home search matches names, text, asset keywords and asset content in any case; a result opens highlighted. */
    @Test
    public void wholeAppSearchAndHighlightedResult() throws Exception {
        Intent fromHome = new Intent(TestSupport.app(), SectionActivity.class).putExtra("searchTerm", "PREGNANCY");
        activity = Robolectric.buildActivity(SectionActivity.class, fromHome).setup().get();
        // Opening with the searchTerm extra starts the search itself, so the first adapter is
        // waited for from null.
        assertEquals(Set.of("Obstetrics", "Gynaecology"), results(null));
        // Matching ignores case: "Labour Ward" finds both the section name and text that mentions
        // it.
        assertEquals(Set.of("Labour ward", "Antenatal care"), search("Labour Ward"));
        assertEquals(Set.of("Fundal height chart"), search("symphysis"));
        assertEquals(Set.of("Booking bloods"), search("antibodies"));

        assertEquals(Set.of("Gynaecology"), search("bleeding"));
        // The click uses the first row, so this search must give exactly one result.
        list().performItemClick(list().getAdapter().getView(0, null, list()), 0, 0);
        assertTrue(shown() instanceof SearchFragment);
        WebView text = shown().getView().findViewById(R.id.webViewContent);
        // The opened result marks the term with an inline background span.
        assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("background-color:#fbaf5d;\">bleeding</span>"));
    }

    /** A result's highlight leaves the link addresses alone and marks each occurrence once. */
    @Test
    public void highlightKeepsLinksAndMarksOnce() throws Exception {
        Intent fromHome = new Intent(TestSupport.app(), SectionActivity.class).putExtra("searchTerm", "guideline");
        activity = Robolectric.buildActivity(SectionActivity.class, fromHome).setup().get();
        assertEquals(Set.of("Antenatal care"), results(null));
        list().performItemClick(list().getAdapter().getView(0, null, list()), 0, 0);
        String data = shadowOf((WebView) shown().getView().findViewById(R.id.webViewContent)).getLastLoadDataWithBaseURL().data;
        assertTrue(data.contains("href=\"http://www.example.org/guidelines/antenatal\""));
        // The second check fails if an already wrapped occurrence gets wrapped again in a nested
        // span.
        assertTrue(data.contains("#fbaf5d;\">guideline</span>") && !data.contains("#fbaf5d;\"><span"));
    }

    /** Leaving the search page while a search runs does no harm. */
    @Test
    public void leavingWhileSearching() throws Exception {
        activity = Robolectric.buildActivity(SectionActivity.class, new Intent().putExtra("searchTerm", "pregnancy")).setup().get();
        results(null);
        EditText box = shown().getView().findViewById(R.id.editSearch);
        box.setText("bleeding");
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The progress dialog is captured before its fragment is removed, because afterwards it
        // can no longer be reached through the fragment.
        Dialog searching = ShadowDialog.getLatestDialog();
        activity.getSupportFragmentManager().beginTransaction().remove(shown()).commitNow();
        // The test passes when the dialog closes and nothing throws once the fragment is gone.
        TestSupport.idleUntil(() -> !searching.isShowing());
    }

    /** The header search button searches this section or the whole app. */
    @Test
    public void headerSearchThisSectionOrWholeApp() throws Exception {
        assertEquals(Set.of("Obstetrics"), searchFromHeader("obstetrics", AlertDialog.BUTTON_POSITIVE, "pregnancy"));
        assertEquals(Set.of("Obstetrics", "Gynaecology"), searchFromHeader("obstetrics", AlertDialog.BUTTON_NEGATIVE, "pregnancy"));
    }

    /** A blacklisted term finds nothing and a term under 3 letters is refused. */
    @Test
    public void blacklistedAndShortTermsAreRefused() throws Exception {
        // A blacklisted term still yields a new, empty adapter, so waiting ends. Only the
        // no_results view tells it apart.
        assertEquals(Set.of(), searchFromHeader("gynaecology", AlertDialog.BUTTON_NEGATIVE, "the"));
        assertEquals(View.VISIBLE, shown().getView().findViewById(R.id.no_results).getVisibility());
        // The return value is null here; only the refusal toast is checked.
        search("ec");
        assertEquals(TestSupport.app().getString(R.string.search_requires_minimum_3_letters), ShadowToast.getTextOfLatestToast());
    }
}
