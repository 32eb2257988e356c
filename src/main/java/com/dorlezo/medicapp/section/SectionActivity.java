/*
 * Hosts one content fragment at a time in the R.id.fragment container, chosen from the launching
 * intent and the section held by the application. Extras on the intent open search; otherwise the
 * section's name or number of sub-sections picks the favourites, disclaimer, list or text
 * fragment. A coloured header bar above the container is set by hosted fragments through
 * setSectionHeader. Back navigation restores its text and colour from two stacks kept in step with
 * the fragment back stack. The home button's visibility follows the back stack count. onCreate
 * must bind the views and set up the action bar before navigateToFragment, which writes to the
 * header views.
 */
package com.dorlezo.medicapp.section;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlezo.medicapp.MedicApplication;
import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.base.BaseActivity;
import com.dorlezo.medicapp.db.DatabaseHelper;
import com.dorlezo.medicapp.favourites.FavouritesListFragment;
import com.dorlezo.medicapp.home_grid_activity.HomeGridActivity;
import com.dorlezo.medicapp.information.information_fragments.DisclaimerFragment;
import com.dorlezo.medicapp.models.Asset;
import com.dorlezo.medicapp.models.Section;
import com.dorlezo.medicapp.search.SearchListFragment;
import com.dorlezo.medicapp.sections.SectionListFragment;
import com.dorlezo.medicapp.util.Utils;

import java.util.Stack;

public class SectionActivity extends BaseActivity {

    private Section section = null;
    private TextView tvSectionHeader;
    public String searchTerm;
    RelativeLayout layoutSectionHeader;
    /**
     * Headings of the levels the user has entered, popped on each back press to restore the header
     * text; each entry holds a heading or a name depending on the heading_layout string resource.
     */
    private final Stack<String> parentHeadingText = new Stack<>();
    /**
     * Header background colours to restore on back, popped in onBackPressed and by SectionFragment
     * when its section cannot be found.
     */
    public final Stack<String> parentColor = new Stack<>();

    public MedicApplication getMedicApplication() {
        return app;
    }
/*
* Returns to the home grid when no e-guide is loaded,
* otherwise shows the fragment for the current section
* */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_section_fragment);


        // With no e-guide in memory there is no section to show, so the activity hands over to the
        // home grid instead of building its views.
        if (!isEguideInMemory()) {
            loadIntent(HomeGridActivity.class, true);
        } else {
            section = app.getSection();


            if (!isEguideInMemory()) {
                loadIntent(HomeGridActivity.class, true);
            }
            initiateViews();
            setupActionBar();
            navigateToFragment();
        }
    }

    /*
    *Navigates the fragment based on the INTENT bundle that has been received
    * SearchTerm is used with SearchFragment
* */

    private void navigateToFragment() {

        String slug = null;

        Bundle extras = getIntent().getExtras();
        // The presence of any extras selects search mode, whatever keys they hold; searchTerm is
        // null when the key is absent.
        if (extras != null) {
            // this will navigate to the relevant fragment
            searchTerm = extras.getString("searchTerm");

            if (section != null) {
                slug = section.slug;
            }
            // Search is scoped to the current section's slug, or to the whole app when the slug is
            // null, as with the header search dialog.
            fragmentTypeChoice(SearchListFragment.newInstance(slug), false);
        } else {

            // These two names act as markers for the favourites and disclaimer screens rather than
            // real content sections.
            if (section.name.equals("com.dorlezo.medicapp.favourites")) {

                fragmentTypeChoice(FavouritesListFragment.newInstance(), false);
            } else if (section.name.equals("com.dorlezo.medicapp.disclaimer")) {

                fragmentTypeChoice(DisclaimerFragment.newInstance(), false);


            }


            else {

                // Color.parseColor throws IllegalArgumentException if the section colour string is
                // not a valid colour.
                layoutSectionHeader.setBackgroundColor(Color.parseColor(section.getColor()));


                tvSectionHeader.setText(section.name);

                int subsectionCount = 0;
                if (section.sub_sections != null) {
                    subsectionCount = section.sub_sections.size();

                }
                // Only fills an empty container, so a fragment already present in R.id.fragment is
                // kept instead of being replaced.
                if (getFragment() == null) {
                    // Pushing the top section's heading gives the first back press a value to
                    // restore.
                    pushParentHeadingText(section);
                    // Leaf sections open their text directly; sections with children open a list
                    // of them.
                    if (subsectionCount == 0) {
                        fragmentTypeChoice(SectionFragment.newInstance(section.slug, null), true);
                    }

                    else if (subsectionCount > 0) {

                        tvSectionHeader.setText(section.name);

                        fragmentTypeChoice(SectionListFragment.newInstance(section.slug), true);
                    }
                }
            }
        }

    }

    /**
     * None of the initial fragments get a back-stack entry, so backing out of them finishes the
     * activity.
     */
    private void fragmentTypeChoice(final Fragment fragment, final boolean showHeader) {
        setSectionHeaderVisibility(showHeader);
        showFragment(fragment, false);
    }


    private void initiateViews() {
        ImageButton search;

        search = (ImageButton) findViewById(R.id.tv_section_header_search);
        search.setOnClickListener(this);

        layoutSectionHeader = (RelativeLayout) findViewById(R.id.rel_section_header);
        tvSectionHeader = (TextView) findViewById(R.id.tv_section_header);


    }


    /**
     * The "parent" layout stores the section heading, any other value stores the name; a null
     * section pushes nothing.
     */
    public void pushParentHeadingText(Section section) {
        if (section != null) {
            if (getString(R.string.heading_layout).equals("parent")) {
                parentHeadingText.push(section.heading);} else {
                parentHeadingText.push(section.name);
                    }

        }
    }

    String popParentHeadingText() {
        // Returns an empty string when nothing is stored, so the header is cleared rather than
        // raising EmptyStackException.
        return parentHeadingText.size() != 0 ? parentHeadingText.pop() : "";
    }

    public void setSectionHeader(Section section) {
        // The name is the fallback, for example when the layout is "parent" but the section has no
        // heading.
        if (getString(R.string.heading_layout).equals("parent") && section.heading != null) {

            String sectionHeader = section.heading;
            tvSectionHeader.setText(sectionHeader);
        }  else{
            String sectionHeader = section.name;
            tvSectionHeader.setText(sectionHeader);}

                layoutSectionHeader.setBackgroundColor(Color.parseColor(section.getColor()));

    }
    /**
     * Removes any fragment tagged first_frag, then either hides the given fragment if it is
     * already added or replaces the container with it under the tag second_frag. With allowBack
     * true the change can be undone by back.
     */
    public void showFragment(Fragment fragment, boolean allowBack) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        String tagLeft = "first_frag";
        String tagRight = "second_frag";

        Fragment lastFragment = fragmentManager.findFragmentByTag(tagLeft);

        if (lastFragment != null)
            transaction.remove(lastFragment);

        if (fragment.isAdded())
            transaction.hide(fragment);
        else {
            transaction.replace(R.id.fragment, fragment, tagRight).setBreadCrumbShortTitle(tagRight);

        }
        if (allowBack) {
            transaction.addToBackStack(tagRight);
        }
        transaction.commit();
        // The home button is shown once at least one back-stack entry exists.
        getSupportFragmentManager().executePendingTransactions(); // apply the transaction before checking the back stack
        if (getSupportFragmentManager().getBackStackEntryCount() > 0 && (holder.ibHome) != null) {
            holder.ibHome.setVisibility(View.VISIBLE);
        }
    }

    public void setSectionHeaderVisibility(final boolean visibility) {
        layoutSectionHeader.setVisibility(visibility ? View.VISIBLE : View.GONE);

    }



    /**
     * Text size in pixels, read by SectionFragment to size its CSS.
     */
    public int getTextSize() {
        return app.preferences.getTextSize();
    }


    @Override
    protected void setupActionBar() {
        super.setupActionBar();
        holder.ibBack.setVisibility(View.VISIBLE);
        holder.ibBack.setOnClickListener(this);
        holder.ibHome.setOnClickListener(this);
        holder.ibFavourites.setVisibility(View.INVISIBLE);
        holder.ibInformation.setVisibility(View.INVISIBLE);
        // The home button starts visible only when more than one level is already on the back
        // stack.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            holder.ibHome.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With an empty back stack it finishes the activity. Otherwise onBackPressed pops one level
     * and restores the header, and home is hidden once fewer than two entries remain.
     */
    private void backButton() {
        Utils.hideKeyboard(this);
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();
        } else {
            onBackPressed();
            if (getSupportFragmentManager().getBackStackEntryCount() < 2 && holder.ibHome != null) {
                holder.ibHome.setVisibility(View.GONE);
            }

        }

    }

    Fragment getFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    public Section getSection() {
        return section;
    }

    public Section getSectionFromList(final String slug) {
        return app.getSectionFromList(slug);
    }

    public Asset getAssetFromList(String slug) {
        return app.getAssetFromList(slug);
    }


    @Override
    public void setContentView(final int layoutResID) {
        super.setContentView(R.layout.activity_section_fragment);

    }

    @Override
    public void onBackPressed() {
        // The superclass pops one back-stack entry or finishes the activity; the header text and
        // colour stacks are then popped to match.
        super.onBackPressed();

        if (tvSectionHeader != null) {
            tvSectionHeader.setText(popParentHeadingText());
        }

        if(parentColor.size() > 0) {
            layoutSectionHeader.setBackgroundColor(Color.parseColor(parentColor.pop()));
    }

        if (getSupportFragmentManager().getBackStackEntryCount() < 1 && holder.ibHome != null) {
            holder.ibHome.setVisibility(View.GONE);
        }

        // Favourites and search results are shown without the section header bar.
        if ((getFragment() instanceof FavouritesListFragment || getFragment() instanceof SearchListFragment || (parentHeadingText) == null)) {

                setSectionHeaderVisibility(false);
            }

        }

    @Override
    public void onStart() {

        // A missing section or analytics manager raises NullPointerException here; it is printed
        // so that super.onStart still runs.
        try {

            setTracker(true);

            app.getAnalyticsManager().trackScreen(app.getSection().name);


        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ibHome:
                // Finishing after starting the home grid keeps this activity from staying
                // underneath it.
                Intent intent = new Intent(this, HomeGridActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.ibBack:
                backButton();
                break;

            case R.id.tv_section_header_search:
                // The positive button searches within the current section and the negative one
                // searches the whole app; neither adds a back-stack entry.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setMessage(R.string.search).setCancelable(true).setPositiveButton(getString(R.string.this_section), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String s = section != null ? section.slug : null;
                        showFragment(SearchListFragment.newInstance(s), false);
                    }
                }).setNegativeButton(getString(R.string.whole_app), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        showFragment(SearchListFragment.newInstance(null), false);
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                break;
        }
    }

    public DatabaseHelper getDatabase() {
        return getMedicApplication().getDatabaseHelper();
    }



}
