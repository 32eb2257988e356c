/*
 * Backs an expandable list in which each group is an institution name and its children are the
 * strings mapped to that name in eguideNames. The map is looked up by the group's name on every
 * child count and child fetch, so the list and the map must stay in step. Group and child rows
 * share one helper that reuses or inflates a layout and then sets its text.
 */
package com.dorlezo.medicapp.institution_group_activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.dorlezo.medicapp.R;

import java.util.HashMap;
import java.util.List;

/**
 * Institutions as groups, with the names of their e-guides as children.
 */
public class ExpandableInstitutionsAdapter extends BaseExpandableListAdapter {

    private final Activity activity;
    private final List<String> institutionNames;
    /**
     * Keyed by institution name; every name in institutionNames needs an entry here, or
     * getChildrenCount and getChild throw a NullPointerException.
     */
    private final HashMap<String, List<String>> eguideNames;

    public ExpandableInstitutionsAdapter(Activity activity, List<String> institutionNames,
                                         HashMap<String, List<String>> eguideNames) {
        this.activity = activity;
        this.institutionNames = institutionNames;
        this.eguideNames = eguideNames;
    }

    @Override
    public int getGroupCount() {
        return institutionNames.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return eguideNames.get(institutionNames.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return institutionNames.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return eguideNames.get(institutionNames.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are unique only within a group: the first child of every group gets 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return textView(convertView, parent, R.layout.institution_group_list_group, R.id.lblListHeader,
                (String) getGroup(groupPosition));
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return textView(convertView, parent, R.layout.institution_group_list_item, R.id.lblListItem,
                (String) getChild(groupPosition, childPosition));
    }

    /**
     * Inflates the given layout without attaching it when there is no recycled view, then sets the
     * text on the view with id textId; a recycled view must hold that id, or findViewById gives
     * null.
     */
    private View textView(View convertView, ViewGroup parent, int layout, int textId, String text) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(layout, parent, false);
        }
        ((TextView) convertView.findViewById(textId)).setText(text);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
