/*
 * Adapts a list of InfoMenuItem objects to list rows, each showing the item's text in one TextView
 * inflated from the section list item layout.
 */
package com.dorlezo.medicapp.information.information_fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.models.InfoMenuItem;

import java.util.List;

public class InformationListAdapter extends ArrayAdapter<InfoMenuItem> {

    public InformationListAdapter(Context context, List<InfoMenuItem> items) {
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the list passes no recycled view; a recycled row keeps its
        // layout and only gets new text.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.section_list_item, parent, false);
        }
        TextView tvText = (TextView) convertView.findViewById(R.id.tv_section_item_text);
        tvText.setText(getItem(position).text);
        return convertView;
    }
}
