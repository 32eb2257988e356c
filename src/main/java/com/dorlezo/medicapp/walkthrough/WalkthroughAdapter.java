/*
 * Supplies ViewPager pages from a fixed list of five drawables plus one trailing blank page, each
 * inflated from the same layout.
 */
package com.dorlezo.medicapp.walkthrough;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorlezo.medicapp.R;

/**
 * The walkthrough pages, followed by one empty page: settling on it closes the walkthrough.
 */
public class WalkthroughAdapter extends PagerAdapter {

    static final int[] pages = {R.drawable.walkthrough_1, R.drawable.walkthrough_2, R.drawable.walkthrough_3,
            R.drawable.walkthrough_4, R.drawable.walkthrough_5};

    @Override
    public int getCount() {
        // One extra page: with five images the count is 6, and position 5 gets no image.
        return pages.length + 1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(container.getContext()).inflate(R.layout.page_walkthrough, container, false);
        if (position < pages.length) {
            ((ImageView) page.findViewById(R.id.image)).setImageResource(pages[position]);
        }
        // The page must be added to the container here and this same view returned, since
        // isViewFromObject matches by identity.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
