/*
 * Binds a list of Section objects to ListView rows, showing each section's name in one TextView.
 * The text size comes from a stored preference, and the colour comes from the section when it has
 * one. Rows are recycled through a ViewHolder kept in the row view's tag.
 */
package com.dorlezo.medicapp.sections;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.models.Section;

import java.util.List;

public class SectionListAdapter extends BaseAdapter {

    private final int textSize;
    private final List<Section> sections;
    private final Context context;

    public SectionListAdapter(Context context, List<Section> subSections) {
        this.sections = subSections; // TODO Clone array instead
        this.context = context;
        // Read only once, here, so a text size saved later only shows in a new adapter; 17 is used
        // when no value is stored.
        textSize = this.context.getSharedPreferences("prefrerences", Context.MODE_PRIVATE).getInt("text_size",17);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.section_list_item, parent,false);

            holder.section_text = convertView.findViewById(R.id.tv_section_item_text);

            // Keeping the holder in the tag lets a recycled row skip findViewById on later calls.
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

            holder.section_text.setText(sections.get(position).name);
            holder.section_text.setTextSize(textSize);

        // Color.parseColor throws IllegalArgumentException for a non-empty string it cannot parse.
        if (!TextUtils.isEmpty(sections.get(position).getColor()))
            holder.section_text.setTextColor(Color.parseColor(sections.get(position).getColor()));



        return convertView;
    }

    @Override
    public int getCount() {
        return sections.size();
    }

    @Override
    public Object getItem(int position) {
        return sections.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        public TextView section_text;
    }
}
