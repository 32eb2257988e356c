/*
 * Feeds an ExpandableListView in which each group has exactly one child whose text comes from the
 * section items list. Text size is re-read on every bind, from the hosting SectionActivity or from
 * app preferences. The header colour also depends on the context's type: transparent by default,
 * red under InformationFragmentActivity. The size field is shared mutable state that each bind
 * overwrites before drawing.
 */
package com.dorlezo.medicapp.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.dorlezo.medicapp.MedicApplication;
import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.information.InformationFragmentActivity;
import com.dorlezo.medicapp.models.SectionItem;
import com.dorlezo.medicapp.section.SectionActivity;

import java.util.List;

public class ExpandableListViewAdapter extends BaseExpandableListAdapter {

    private final Context context;

    private List<SectionItem> sectionItems;

    MedicApplication app;

    /**
     * Value passed to TextView.setTextSize. It stays 1 only until a bind sets it, and a header
     * under any other context type keeps whatever the previous bind left.
     */
    private int size = 1;

    // constructor

    public ExpandableListViewAdapter(Context context, List<SectionItem> _sectionItems, MedicApplication _app) {

        this.context = context;

        this.setSectionItems(_sectionItems);

        this.app = _app;

    }

    @Override

    public int getGroupCount() {

        int returnValue = 0;

        // Any exception here, such as a null list, makes the list show zero groups instead of
        // failing.
        try {

            returnValue = this.getSectionItems().size();

        } catch (Exception ex) {

        }

        return returnValue;

    }

    @Override

    public int getChildrenCount(int groupPosition) {

        // Every group has one child, so childPosition is always 0 in the methods below.
        return 1;

    }

    @Override

    public Object getGroup(int groupPosition) {

        // The position itself is returned, boxed as an Integer, rather than a SectionItem.
        return groupPosition;

    }

    @Override

    public Object getChild(int groupPosition, int childPosition) {

        return childPosition;

    }

    @Override

    public long getGroupId(int groupPosition) {

        return groupPosition;

    }

    @Override

    public long getChildId(int groupPosition, int childPosition) {

        return childPosition;

    }

    @Override

    public boolean hasStableIds() {

        // Ids are plain positions, so they are not stable across data changes.
        return false;

    }

    @Override

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {



        // Inflates a row only when the list has no recycled view to reuse.
        if (convertView == null) {

            LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = infalInflater.inflate(R.layout.expandable_list_group, parent, false);

        }

        TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader);

        int background_color = Color.TRANSPARENT;

        // The context's type picks both the text-size source and the header background.
        if (this.context instanceof SectionActivity) {

            this.setSize(((SectionActivity) this.context).getTextSize());

        } else if (context instanceof InformationFragmentActivity) {

            background_color = Color.parseColor("#FF0909");

            this.setSize(app.preferences.getTextSize());

        }



        lblListHeader.setTypeface(null, Typeface.BOLD);

        lblListHeader.setBackgroundColor(background_color);

        lblListHeader.setTextSize(this.getSize());

        lblListHeader.setText(this.getSectionItems().get(0).parent_header);

        return convertView;

    }

    @Override

    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        if (convertView == null) {

            LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = infalInflater.inflate(R.layout.expandable_list_child, parent, false);

        }



        // Child text size always comes from the app preferences, whatever activity hosts the list.
        this.setSize(this.app.preferences.getTextSize());

        TextView tvSettingsText = (TextView) convertView.findViewById(R.id.tvSettingsText);

        tvSettingsText.setTextSize(this.getSize());

        // The item is picked by groupPosition because each group holds a single child.
        tvSettingsText.setText(this.getSectionItems().get(groupPosition).child_content);



        return convertView;

    }

    @Override

    public boolean isChildSelectable(int groupPosition, int childPosition) {

        return true;

    }

    private List<SectionItem> getSectionItems() {

        return sectionItems;

    }

    private void setSectionItems(List<SectionItem> _sectionItems) {

        this.sectionItems = _sectionItems;

    }

    private int getSize() {

        return size;

    }

    private void setSize(int size) {

        this.size = size;

    }

}
