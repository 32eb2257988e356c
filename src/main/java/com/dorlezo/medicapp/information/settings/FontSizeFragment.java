/*
 * Lets the user pick one of three text sizes (16, 18 or 20) and previews it in a one-section
 * expandable list. The size is stored in the application's preferences. onViewCreated finds the
 * three buttons, builds the adapter over sample content, marks the button for the stored size and
 * expands the first group. Each button click writes the new size, asks the list to redraw, and
 * uses setBackground to mark the chosen button active and the other two plain. onDestroyView drops
 * the button references.
 */
package com.dorlezo.medicapp.information.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.adapters.ExpandableListViewAdapter;
import com.dorlezo.medicapp.base.BaseFragment;
import com.dorlezo.medicapp.models.SectionItem;

import java.util.ArrayList;
import java.util.List;

public class FontSizeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Kept so that each size click can tell the preview list to rebind its rows.
     */
    private ExpandableListViewAdapter exvAdapter;
    /**
     * Assigned in onViewCreated and cleared in onDestroyView; setBackground and
     * setInitialActiveItem dereference them, so they only work between those two calls.
     */
    private Button small, medium, large;


    @Override
    protected int getLayoutRes() {
        return R.layout.settings_fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The content is built first so it can be handed to the adapter below.
        List<SectionItem> sectionItems = getSettingsContent();
        setSmall((Button) view.findViewById(R.id.bt_settings_small));
        getSmall().setOnClickListener(this);
        setMedium((Button) view.findViewById(R.id.bt_settings_medium));
        getMedium().setOnClickListener(this);
        setLarge((Button) view.findViewById(R.id.bt_settings_large));
        getLarge().setOnClickListener(this);

        /** Defining adapter of ExpandableListView **/
        final ExpandableListView exv = (ExpandableListView) findViewById(R.id.expandable_list_view_settings);
        setExvAdapter(new ExpandableListViewAdapter(getActivity(),
                sectionItems,medicApplication));
        exv.setAdapter(exvAdapter);
        // Must follow the button lookups above, since it dereferences the buttons. Only the button
        // for the stored size is marked; the others keep their layout background.
        setInitialActiveItem();
        // Opens the first and only section so the sample text shows at once; getSettingsContent
        // always returns exactly one entry.
        exv.expandGroup(0);
    }

    @Override
    public void onDestroyView() {
        // References are dropped before the base teardown so the fragment does not keep views from
        // a destroyed layout.
        small = null;
        medium = null;
        large = null;
        super.onDestroyView();
    }

    /**
     * Dummy values for ExpandableListView
     **/
    private List<SectionItem> getSettingsContent() {

        List<SectionItem> sectionItems = new ArrayList<SectionItem>();
        /** Sample input to the ExpandableListView **/
        SectionItem item_text_example = new SectionItem();
        item_text_example.parent_header = "Sample Header Text";
        item_text_example.child_content = "Sample Paragraph Text";

        sectionItems.add(item_text_example);

        return sectionItems;

    }


    @Override
    public void onClick(View v) {
        // Each branch writes the size to preferences, calls notifyDataSetChanged so rows rebind,
        // then moves the active background. For example, tapping medium stores 18 and calls
        // setBackground(2). Clicks from any other view fall to default and change nothing.
        switch (v.getId()) {
            case R.id.bt_settings_small:
                medicApplication.preferences.setTextSize(16);
                exvAdapter.notifyDataSetChanged();
                setBackground(1);
                break;
            case R.id.bt_settings_medium:
                medicApplication.preferences.setTextSize(18);
                exvAdapter.notifyDataSetChanged();
                setBackground(2);
                break;
            case R.id.bt_settings_large:
                medicApplication.preferences.setTextSize(20);
                exvAdapter.notifyDataSetChanged();
                setBackground(3);
                break;
            default:
                break;
        }
    }

    void setExvAdapter(ExpandableListViewAdapter exvAdapter) {
        this.exvAdapter = exvAdapter;
    }

    Button getSmall() {
        return small;
    }

    void setSmall(Button small) {
        this.small = small;
    }

    Button getMedium() {
        return medium;
    }

    void setMedium(Button medium) {
        this.medium = medium;
    }

    Button getLarge() {
        return large;
    }

    void setLarge(Button large) {
        this.large = large;
    }

    /* Internal Method: Sets background of buttons accordingly */
    void setBackground(int choice) {
        // One button gets the active drawable and the other two get the plain one. For example, 3
        // marks large and resets small and medium. A choice outside 1 to 3 leaves every background
        // as it is.
        switch (choice) {
            case 1:
                small.setBackgroundResource(R.drawable.buttonactive);
                medium.setBackgroundResource(R.drawable.button);
                large.setBackgroundResource(R.drawable.button);
                break;
            case 2:
                medium.setBackgroundResource(R.drawable.buttonactive);
                small.setBackgroundResource(R.drawable.button);
                large.setBackgroundResource(R.drawable.button);
                break;
            case 3:
                large.setBackgroundResource(R.drawable.buttonactive);
                small.setBackgroundResource(R.drawable.button);
                medium.setBackgroundResource(R.drawable.button);
                break;
        }
    }

    void setInitialActiveItem() {
        // Only sets the active drawable and never resets the others. A stored size other than 16,
        // 18 or 20 leaves no button highlighted.
        switch (medicApplication.preferences.getTextSize()) {
            case 16:
                small.setBackgroundResource(R.drawable.buttonactive);
                break;
            case 18:
                medium.setBackgroundResource(R.drawable.buttonactive);
                break;
            case 20:
                large.setBackgroundResource(R.drawable.buttonactive);
                break;
        }
    }

    public static FontSizeFragment newInstance() {
        // Attaches an empty argument bundle before returning the fragment.
        FontSizeFragment fragment = new FontSizeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
}
