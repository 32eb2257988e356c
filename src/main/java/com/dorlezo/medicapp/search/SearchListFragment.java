/*
 * Shows a search box and a list of matching guide sections, and opens the chosen result.
 * onViewCreated reads the optional section slug and wires up the key and click listeners. It
 * searches at once when the hosting SectionActivity already has a term. Each search runs in
 * SearchTask: doInBackground fills the shared searchSections list through performSearch, and
 * onPostExecute puts that list in the ListView. loadSection then uses the clicked row's position
 * to pick an asset, subsection list or text view for that entry, passing the term on for
 * highlighting.
 */
package com.dorlezo.medicapp.search;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.base.BaseFragment;
import com.dorlezo.medicapp.models.Asset;
import com.dorlezo.medicapp.models.Section;
import com.dorlezo.medicapp.section.AssetFragment;
import com.dorlezo.medicapp.section.SearchFragment;
import com.dorlezo.medicapp.section.SectionActivity;
import com.dorlezo.medicapp.sections.SectionListAdapter;
import com.dorlezo.medicapp.sections.SectionListFragment;

import java.util.ArrayList;
import java.util.List;

public class SearchListFragment extends BaseFragment {
    public static final String SEARCH_TERM = "searchTerm";
    /**
     * Bundle key that newInstance writes and onViewCreated reads for the optional section slug.
     */
    public static final String SEARCH_SECTION_SLUG = "searchSection";
    private ListView lvSections;
    private EditText mSearchText;

    /**
     * When non-null, performSearch only looks inside the section with this slug and what it
     * contains; null searches the whole guide.
     */
    private String sectionSlug;
    private TextView tvNoResults;
    /**
     * A term taken from the activity is stored lowercased, but a typed term is stored as typed
     * while a lowercased copy is searched; either way it is passed to the detail fragments for
     * highlighting.
     */
    private String searchTerm;
    /**
     * Results shared by both threads: performSearch appends to it in the background, and the
     * adapter and loadSection read it by row position on the main thread.
     */
    private final List<Section> searchSections = new ArrayList<>();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = this.getArguments();
        sectionSlug = bundle.getString(SEARCH_SECTION_SLUG);
        initializeViews();
        final FragmentActivity activity = getActivity();
        SectionActivity sectionActivity = (SectionActivity) activity;

        if (sectionActivity.searchTerm != null) {
            searchTerm = sectionActivity.searchTerm.toLowerCase();
        }

        mSearchText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only Enter on key-down starts a search; returning false for other keys, and for
                // a rejected short term, leaves the EditText to handle the event normally.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) { // Actual search code here

                    // For example "ab" only shows a toast, while "abc" is searched.
                    if (mSearchText.getText().length() < 3) {
                        Toast.makeText(activity, R.string.search_requires_minimum_3_letters, Toast.LENGTH_SHORT).show();

                    } else {
                        searchTerm = mSearchText.getText().toString();
                        getMedicApplication().getAnalyticsManager().trackEvent("search", "ui_input", "search_input", searchTerm);
                        // Clearing is required because performSearch does nothing while the list
                        // still holds results from a previous search.
                        searchSections.clear();
                        mSearchText.setText(searchTerm);
                        new SearchTask().execute(searchTerm.toLowerCase());
                        return true;
                    }
                }
                return false;
            }
        });

        // Runs the search for a term handed over by the activity, so results show without any
        // typing.
        if (!TextUtils.isEmpty(searchTerm)) {
            new SearchTask().execute(searchTerm);
        }

        lvSections.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View itemView,
                                    int position, long id) {
                loadSection(position);
            }
        });

    }

    public static SearchListFragment newInstance(String sectionSlug) {
        SearchListFragment fragment = new SearchListFragment();
        Bundle args = new Bundle();
        args.putString(SEARCH_SECTION_SLUG, sectionSlug);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        lvSections = null;
        mSearchText = null;
        tvNoResults = null;
        super.onDestroyView();
    }

    private void loadSection(int position) {
        // The adapter wraps this same list, so a row position indexes it directly.
        String slug = searchSections.get(position).slug;

        // Entries that are assets open as an asset page; any other entry first pushes its heading
        // onto the activity before navigating.
        if (searchSections.get(position).isAsset > Asset.ASSET_TYPE_NONE) {
            showFragment(AssetFragment.newInstance(slug, searchTerm), true);
        } else {
            SectionActivity activity = (SectionActivity) getActivity();
            Section current_section = searchSections.get(position);
            activity.pushParentHeadingText(current_section);
            if (current_section.sub_sections != null && current_section.sub_sections.size() != 0) {
                //section has subsections
                showFragment(SectionListFragment.newInstance(slug), true);
            } else {
                //section has no subsection
                showFragment(SearchFragment.newInstance(slug, searchTerm), true);
            }
        }
    }

    private void initializeViews() {
        lvSections = (ListView) findViewById(R.id.lvSearchItems);
        tvNoResults = (TextView) findViewById(R.id.no_results);
        mSearchText = (EditText) findViewById(R.id.editSearch);
        mSearchText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    void performSearch(String searchTerm) {

        // Skips a null term, a list that already holds results, or a term exactly equal to a
        // blacklist entry.
        if (searchTerm == null || searchSections.size() >= 1 || checkBlackList(searchTerm)) {
            return;
        }

        ArrayMap<String, Section> allSections = new ArrayMap<>();
        ArrayMap<String, Asset> allAssets = new ArrayMap<>();

        // Builds the search scope from the matching section, its subsections' maps and the assets
        // of every collected section.
        if (sectionSlug != null) {

            for (Section section : medicApplication.getEguideManager().allSections.values()) {
                if (section.slug.equals(sectionSlug)) {
                    allSections.put(section.slug, section);
                    if (section.sub_sections != null) {
                        for (Section sec : section.sub_sections) {
                            sec.addSectionsToMap(allSections);
                        }
                    }
                    if (section.assets != null) {
                        for (Asset asset : section.assets) {
                            allAssets.put(asset.slug, asset);
                        }
                    }

                    for (Section sec : allSections.values()) {
                        sec.addAssetsToMap(allAssets);
                    }
                    // Only the first section with this slug is used; if none matches, both maps
                    // stay empty and the search finds nothing.
                    break;
                }
            }
        } else {
            // Without a slug the manager's own maps are searched, read but not changed here.
            allSections = medicApplication.getEguideManager().allSections;
            allAssets = medicApplication.getEguideManager().allAssets;
        }

        for (Asset asset : allAssets.values()) {
            String searchCase;
            if (asset.content != null) {
                // Content is lowercased and converted from HTML to text, so words inside tags and
                // attributes do not match; missing content counts as empty.
                searchCase = Html.fromHtml(asset.content.toLowerCase()).toString();
            } else {
                searchCase = "";
            }

            String assetName = asset.name.toLowerCase();
            String keywords = asset.keywords.toLowerCase();

            // A match in content, name or keywords adds the asset's section object rather than the
            // asset.
            if (searchCase.contains(searchTerm) || assetName.contains(searchTerm) || keywords.contains(searchTerm)) {
                if (!searchSections.contains(asset)) {
                    searchSections.add(asset.getSectionObj());
                }
            }
        }

        for (Section section : allSections.values()) {
            String searchCase = Html.fromHtml(section.text.toLowerCase()).toString();
            String headCase = section.name.toLowerCase();
            if (searchCase.contains(searchTerm) || headCase.contains(searchTerm)) {
                if (!searchSections.contains(section)) {

                    // A matching section is skipped when any of its assets has the same slug as an
                    // entry already listed, so an asset found above does not appear twice.
                    boolean alreadyIn = false;
                    //avoid displaying assets twice
                    outer:
                    for (Section s : searchSections) {
                        if (section.assets != null) {
                            for (Asset a : section.assets) {
                                if (a.slug.equals(s.slug)) {
                                    alreadyIn = true;
                                    break outer;
                                }
                            }
                        }
                    }
                    if (!alreadyIn) {
                        searchSections.add(section);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SectionActivity sectionActivity = (SectionActivity) getActivity();
        // The section header is hidden while the search list is shown; SearchFragment shows it
        // again.
        sectionActivity.setSectionHeaderVisibility(false);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_search;
    }

    /**
     * Compares the whole term with each entry of the blacklist_items array by exact equality, so a
     * term only containing an entry is still searched.
     */
    boolean checkBlackList(String searchTerm) {

        boolean isBlacklisted = false;
        String[] blackList = medicApplication.getResources().getStringArray(R.array.blacklist_items);

        for (String aBlackList : blackList) {
            if (aBlackList.equals(searchTerm)) {
                isBlacklisted = true;
                break;
            }
        }
        return isBlacklisted;
    }

    class SearchTask extends AsyncTask<String, Void, Boolean> {

        /**
         * The dialog is created with the activity the fragment has when the task is constructed.
         */
        final ProgressDialog dialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Searching...");
            dialog.setCancelable(true);
            dialog.show();
        }

        @Override
        protected Boolean doInBackground(final String... searchTerm) {
            // Runs off the main thread, so searchSections is filled here; the result is always
            // true and onPostExecute ignores it.
            performSearch(searchTerm[0]);
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean aBoolean) {
            dialog.cancel();
            // The view may have been destroyed during the search, and onDestroyView nulls the view
            // fields used below.
            if (getView() == null) return;
            FragmentActivity activity = getActivity();
            SectionListAdapter searchAdapter = new SectionListAdapter(activity, searchSections);
            // An empty result list shows the no-results text instead of rows.
            if (searchSections.size() == 0) {
                tvNoResults.setVisibility(View.VISIBLE);
            } else {
                tvNoResults.setVisibility(View.GONE);
            }
            lvSections.setAdapter(searchAdapter);
            // Hides the keyboard that initializeViews opened, both for the window and for the
            // current view.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            InputMethodManager imm = (InputMethodManager) activity.
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }
}
