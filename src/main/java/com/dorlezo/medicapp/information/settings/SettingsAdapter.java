/*
 * Renders a mixed list of settings, with plain items as simple text rows and toggle items as
 * Switch rows. getItemViewType picks the row kind from the item's class. Because two view types
 * are declared, the list only passes getView a recycled view of the same kind, which lets the
 * toggle branch cast convertView to Switch directly.
 */
package com.dorlezo.medicapp.information.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Switch;

import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.information.settings.items.SettingsItem;
import com.dorlezo.medicapp.information.settings.items.SettingsToggleItem;

import java.util.ArrayList;

/**
 * List view adapter for managing settings items.
 */
public class SettingsAdapter extends ArrayAdapter<SettingsItem> {
    public static final int VIEW_TYPE_NORMAL = 0;
    public static final int VIEW_TYPE_TOGGLE = 1;

    public SettingsAdapter(Context context, int resource, ArrayList<SettingsItem> objects) {
        super(context, resource, objects);
    }

    @Override
    public int getItemViewType(int position) {
        SettingsItem item = getItem(position);
        // A SettingsToggleItem or any subclass gets the toggle row; every other item gets the
        // normal row.
        return (item instanceof SettingsToggleItem) ? VIEW_TYPE_TOGGLE : VIEW_TYPE_NORMAL;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result;
        switch (getItemViewType(position)) {

            case VIEW_TYPE_TOGGLE:
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_toggle, parent, false);
                }
                // The root of item_toggle must be a Switch for this cast to succeed.
                Switch toggle = (Switch)convertView;
                SettingsToggleItem item = (SettingsToggleItem)getItem(position);
                // The switch first shows the item's stored value, then the item becomes its
                // listener, so user flips update the item and reach onToggled.
                toggle.setChecked(item.getValue());
                toggle.setOnCheckedChangeListener(item);
                toggle.setText(item.getLabel());
                result = convertView;
                break;

            default:
                // Plain rows use the layout given to the constructor, with the item's toString,
                // which is its label, as the text.
                result = super.getView(position, convertView, parent);
        }
        return result;
    }
}
