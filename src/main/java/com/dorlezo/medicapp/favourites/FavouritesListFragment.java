/*
 * Lists the sections and assets stored as favourites and opens the one the user picks. Each
 * onResume reloads the list from the database, matching stored entries against the e-guide
 * manager's section and asset maps, so entries added or removed on other screens show on return.
 * The same list backs both the adapter and the click handler, so list positions line up. Picking
 * an asset opens AssetFragment. Picking a section looks it up in the application's section list
 * and pushes its heading on the hosting SectionActivity. It then opens as a sub-list when it has
 * sub-sections, or as content otherwise.
 */
package com.dorlezo.medicapp.favourites;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.base.BaseFragment;
import com.dorlezo.medicapp.eguide.EguideManager;
import com.dorlezo.medicapp.models.Asset;
import com.dorlezo.medicapp.models.Section;
import com.dorlezo.medicapp.section.AssetFragment;
import com.dorlezo.medicapp.section.SectionActivity;
import com.dorlezo.medicapp.section.SectionFragment;
import com.dorlezo.medicapp.sections.SectionListAdapter;
import com.dorlezo.medicapp.sections.SectionListFragment;

import java.util.List;

public class FavouritesListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private List<Section> favourites;

    public static FavouritesListFragment newInstance() {
        return new FavouritesListFragment();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_section_list;
    }

    @Override
    public void onResume() {
        super.onResume();
        EguideManager eguideManager = getMedicApplication().getEguideManager();
        // Rebuilt on every resume and kept in the field because onItemClick indexes into it by
        // position.
        favourites = getMedicApplication().getDatabaseHelper()
                .getFavouriteSections(eguideManager.allSections, eguideManager.allAssets);
        ListView lvSections = (ListView) findViewById(R.id.lvSections);
        lvSections.setAdapter(new SectionListAdapter(getActivity(), favourites));
        lvSections.setOnItemClickListener(this);
        // An empty list still gets an adapter and click listener; the toast only tells the user
        // there is nothing to show.
        if (favourites.isEmpty()) {
            Toast.makeText(getActivity(), R.string.favourites_empty, Toast.LENGTH_LONG).show();
        }
        getMedicApplication().getAnalyticsManager().trackScreen("Favourites");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Section favourite = favourites.get(position);
        // An isAsset above ASSET_TYPE_NONE marks an asset entry, which opens by its slug and
        // returns before the section lookup.
        if (favourite.isAsset > Asset.ASSET_TYPE_NONE) {
            showFragment(AssetFragment.newInstance(favourite.slug, null), true);
            return;
        }
        // The application's Section is used rather than the stored favourite because its
        // sub_sections decide which fragment opens; the cast below needs the host to be a
        // SectionActivity.
        Section section = getMedicApplication().getSectionFromList(favourite.slug);
        ((SectionActivity) getActivity()).pushParentHeadingText(section);
        // A null sub-section list and an empty one both count as a leaf and open SectionFragment.
        if (section.sub_sections != null && section.sub_sections.size() != 0) {
            showFragment(SectionListFragment.newInstance(section.slug), true);
        } else {
            showFragment(SectionFragment.newInstance(section.slug, null), true);
        }
    }
}
