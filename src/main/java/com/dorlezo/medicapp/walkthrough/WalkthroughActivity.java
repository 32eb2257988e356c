/*
 * Shows a swipeable walkthrough with a dot indicator and a tour popup, and records in shared
 * preferences that it was shown as soon as it is created. The exit and skip buttons close the
 * screen, while the take-tour button hides the popup and animates to the second page. Any user
 * drag also hides the popup, and scroll callbacks near the last page fade the content and then
 * close the screen.
 */
package com.dorlezo.medicapp.walkthrough;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.base.BaseActivity;

import me.relex.circleindicator.CircleIndicator;

public class WalkthroughActivity extends BaseActivity implements
        View.OnClickListener, ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private View container;
    private View tourPopup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_walkthrough);

        container = findViewById(R.id.walkthroughContainer);

        findViewById(R.id.btnExit).setOnClickListener(this);
        findViewById(R.id.btnTakeTour).setOnClickListener(this);
        findViewById(R.id.btnSkipTour).setOnClickListener(this);

        tourPopup = findViewById(R.id.tourPopup);

        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setOnPageChangeListener(this);

        WalkthroughAdapter adapter = new WalkthroughAdapter();

        viewPager.setAdapter(adapter);
        CircleIndicator indicator = (CircleIndicator) findViewById(R.id.pagerIndicator);
        indicator.setViewPager(viewPager);

        // The flag is written on every creation, before any button is pressed, so exiting or
        // skipping still counts as having seen the walkthrough.
        app.preferences.getSharedPreferences().edit().putBoolean("walkthrough", true).apply();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnExit:
            // Falls through so exit and skip both just finish.
            case R.id.btnSkipTour:
                finish();
                break;
            case R.id.btnTakeTour:
                dismissTourPopup();
                // Index 1 is the second page, and true makes it a smooth scroll.
                viewPager.setCurrentItem(1, true);
                break;
        }
    }

    void dismissTourPopup() {
        tourPopup.setVisibility(View.GONE);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        Log.d("Tutorial", String.format("Pos: %d, Offset: %f", position, positionOffset));
        // Settling on the page past the last one closes the walkthrough; swiping towards it fades the content out.
        if (position == WalkthroughAdapter.pages.length && positionOffset == 0.0f) {
            finish();
        } else if (position == WalkthroughAdapter.pages.length - 1) {
            // The alpha follows the swipe, so an offset of 0.25 gives an alpha of 0.75.
            container.setAlpha(1.0f - positionOffset);
        }
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Only user drags hide the popup here.
        if (ViewPager.SCROLL_STATE_DRAGGING == state) {
            dismissTourPopup();
        }
    }
}
