/*
 * Hosts the information screens as fragments in one container, starting with the menu list. If the
 * guide is not in memory, both onCreate and onResume redirect to the home grid. Section screens
 * open by storing a Section on the application object and then starting SectionActivity. The terms
 * entry uses a made-up Section named with the DISCLAIMER constant.
 */
package com.dorlezo.medicapp.information;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.base.BaseActivity;
import com.dorlezo.medicapp.home_grid_activity.HomeGridActivity;
import com.dorlezo.medicapp.information.information_fragments.InformationListFragment;
import com.dorlezo.medicapp.models.Section;
import com.dorlezo.medicapp.section.SectionActivity;

import java.util.List;

public class InformationFragmentActivity extends BaseActivity {

	/**
	 * Used as the section name that marks the terms and conditions entry for SectionActivity.
	 */
	public static final String DISCLAIMER = "com.dorlezo.medicapp.disclaimer";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_information_fragment);
		this.setupActionBar();
		if(!this.isEguideInMemory()) {
			this.loadIntent(HomeGridActivity.class, true);
		}
		//Load the start fragment
		this.showFragment(new InformationListFragment(), false);
	}

	/**
	 * When addToBackStack is false, only the topmost back-stack entry is popped before the replace
	 * is committed.
	 */
	public void showFragment(Fragment fragment, boolean addToBackStack) {

		FragmentTransaction ft = this.getSupportFragmentManager()
				.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
				.replace(R.id.info_fragment, fragment);

		if (addToBackStack) {
			ft.addToBackStack(null);
		} else {
			this.getSupportFragmentManager().popBackStack();
		}

		ft.commit();
	}

	public void startTCSectionActivity() {
		Intent nextIntent = null;
		// Only the name is set; SectionActivity receives the section through the application
		// object, not through the intent.
		Section section = new Section();
		section.name = InformationFragmentActivity.DISCLAIMER;
		this.app.setSection(section);
		nextIntent = new Intent(getApplicationContext(), SectionActivity.class);

		startActivity(nextIntent);
	}

	public void startInfoSectionActivity(Section section) {
		Intent nextIntent = null;
		this.app.setSection(section);
		nextIntent = new Intent(getApplicationContext(), SectionActivity.class);
		startActivity(nextIntent);
	}

	public List<Section> getIntroSectionsFromEguide() {
		return this.app.getInfoSections();
	}

	/**
	 * The given layout id is ignored, so this activity always inflates its own layout.
	 */
	@Override
	public void setContentView(int layoutResourceID) {
		super.setContentView(R.layout.activity_information_fragment);
	}

	@Override
	public void setupActionBar() {
		super.setupActionBar();
		this.holder.ibBack.setVisibility(View.VISIBLE);
		this.holder.ibBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// An empty back stack means the menu list is showing, so the back button closes
				// the activity instead of popping.
				if(getSupportFragmentManager().getBackStackEntryCount() == 0) {
					finish();
				} else {
					InformationFragmentActivity.this.onBackPressed();
				}

			}
		});

		// The information button is hidden because these screens are the information screens.
		this.holder.ibInformation.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onStart() {
		// Tracking is switched on and the screen recorded before super.onStart runs.
		setTracker(true);
		this.app.getAnalyticsManager().trackScreen("Information Screen");
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(!isEguideInMemory()){
			this.loadIntent(HomeGridActivity.class, true);
		}
	}
}
