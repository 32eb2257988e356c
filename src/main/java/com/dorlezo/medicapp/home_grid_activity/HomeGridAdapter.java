/*
 * Supplies one grid cell per Section, with the cell layout chosen by the fixed gridItemShape. Each
 * new cell is inflated once and its child views are cached in a ViewHolder stored as the view's
 * tag, so recycled cells are only rebound. Icons are loaded through one SectionIconManager per
 * adapter, built from the eguide, which also decides between the white and colored circle layouts.
 */
package com.dorlezo.medicapp.home_grid_activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.custom_views.CustomRectangleView;
import com.dorlezo.medicapp.models.Eguide;
import com.dorlezo.medicapp.models.Section;
import com.dorlezo.medicapp.util.SectionIconManager;

import java.util.List;

/**
 * The list adapter that acts as a backbone of listing sections into the layout
 */
public class HomeGridAdapter extends BaseAdapter {

    public static final int ITEM_SHAPE_CIRCLE = 0;
    public static final int ITEM_SHAPE_SQUARE = 1;
    public static final int ITEM_SHAPE_TILE = 2;

    /**
     * A compile-time constant set to circle, so only the circle branches below run; changing it
     * switches both the inflated layout and the binding.
     */
    private static final int gridItemShape = ITEM_SHAPE_CIRCLE;
    private final Eguide eGuide;
    private Context context;
    private List<Section> sectionsList;
    private final SectionIconManager sectionIconManager;

    /**
     * Constructor setting up the list of sections to be displayed and the sectionIconManager
     *
     * @param context
     * @param sections
     * @param eGuide
     */
    public HomeGridAdapter(Context context, List<Section> sections, Eguide eGuide) {
        this.context = context;
        sectionsList = sections;
        this.sectionIconManager = new SectionIconManager(context, eGuide);
        this.eGuide = eGuide;
    }

    /**
     * method to get the view of the list adapter
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Section section = sectionsList.get(position);
        ViewHolder holder = null;
        // A new cell is inflated only when there is no recycled view; a recycled view's holder
        // comes from its tag. Because the shape and iconset are fixed for each adapter, recycled
        // cells share the same layout.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            switch (gridItemShape) {
                case ITEM_SHAPE_CIRCLE:
                    {
                        // A white iconset uses grid_item, and any other uses grid_item_colored.
                        int layout = eGuide.isWhiteIconset() ?
                                R.layout.grid_item : R.layout.grid_item_colored;
                        convertView = layoutInflater.inflate(layout, parent, false);
                        holder.tvTitle = (TextView) convertView.findViewById(R.id.grid_item_text);
                        holder.ivImage = (ImageView) convertView.findViewById(R.id.grid_item_image);
                        holder.ivImage.setAdjustViewBounds(true);
                    }
                    break;
                case ITEM_SHAPE_SQUARE:
                    convertView = layoutInflater.inflate(R.layout.grid_item_square, parent, false);
                    holder.tvTitle = (TextView) convertView.findViewById(R.id.grid_item_text);
                    holder.imgBackground = (CustomRectangleView) convertView.findViewById(R.id.grid_item_background);
                    // The color is also set again on every bind below, so recycled squares get the
                    // right section's color.
                    holder.imgBackground.setColor(section.getColor());
                    break;
                case ITEM_SHAPE_TILE:
                    convertView = layoutInflater.inflate(R.layout.grid_item_tile, parent, false);
                    holder.tvTitle = (TextView) convertView.findViewById(R.id.grid_item_text);
                    holder.ivImage = (ImageView) convertView.findViewById(R.id.grid_item_image);
                    holder.ivImage.setAdjustViewBounds(true);
            }
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvTitle.setText(section.name);

        // Binding runs for new and recycled cells alike.
        switch (gridItemShape) {
            case ITEM_SHAPE_SQUARE:
                holder.imgBackground.setColor(section.getColor());
                break;
            // Circle falls through into the tile case with no break, so circle cells also load
            // their icon; with a white iconset the title is also tinted with the section's color.
            case ITEM_SHAPE_CIRCLE:
                // Set text/title color to match icon color
                if (eGuide.isWhiteIconset()) {
                    holder.tvTitle.setTextColor(section.getColorInt());
                }
            case ITEM_SHAPE_TILE:
                sectionIconManager.loadSectionIcon(section, holder.ivImage);
                break;
        }
        return convertView;
    }

    /**
     * method to get number of items to be displayed
     */
    @Override
    public int getCount() {
        return sectionsList.size();
    }

    /**
     * method to get an item at a particular position
     */
    @Override
    public Object getItem(int position) {
        return sectionsList.get(position);
    }

    /**
     * method to get an item id
     */
    @Override
    public long getItemId(int position) {
        // The item id is simply the position in the list.
        return position;
    }

    /**
     * class to hold the views for caching purposes
     */
    static class ViewHolder {

        public TextView tvTitle;
        public ImageView ivImage;
        public CustomRectangleView imgBackground;

    }
}
