/*
 * Opens LoadingActivity and closes itself, unless the launching intent carries the EXIT extra, in
 * which case it only finishes. It also sets up a custom action bar with the information,
 * favourites and back buttons hidden, and reports the screen to analytics when it starts.
 */
package com.dorlezo.medicapp.institution_group_activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorlezo.medicapp.LoadingActivity;
import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.base.BaseActivity;

public class InstitutionGroupActivity extends BaseActivity {
  /**
   * Intent extra keys. InstitutionGroupController puts EGUIDE_TAG, INSTITUTION_TAG and
   * SWITCH_EGUIDE on the intent it sends to LoadingActivity.
   */
  public static final String EXIT = "exit";
  public static final String EGUIDE_TAG = "wrapper_eguide";
  public static final String INSTITUTION_TAG = "institution";
  public static final String SWITCH_EGUIDE = "switch_eguide";
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_institution_group);
    setupActionBar();
    // The action bar is configured before this check, so it is set up even when the activity
    // finishes at once.
    if (getIntent().hasExtra(EXIT)) finish();
    else if (app.getAccountManager().isLoggedIn() && ! getIntent().hasExtra(SWITCH_EGUIDE)) {
      Intent i = new Intent(getApplicationContext(), LoadingActivity.class);
      startActivity(i);
      finish();
    } else {
      Intent i = new Intent(getApplicationContext(), LoadingActivity.class);
      startActivity(i);
      finish();
    }
  }
  
  public void showFragment() {
    getFragmentManager().beginTransaction()
      .add(R.id.info_fragment, InstitutionGroupFragment.newInstance())
      .commit();
      
      
  }
  
  @Override
  protected void setupActionBar() {
    final ActionBar actionBar = getActionBar();
    actionBar.setCustomView(R.layout.custom_action_bar_layout);
    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME |  ActionBar.DISPLAY_SHOW_CUSTOM);
    actionBar.setDisplayShowHomeEnabled(false);
	setupActionBarViews();
	holder.ibInformation.setVisibility(View.INVISIBLE);
	holder.ibFavourites.setVisibility(View.INVISIBLE);
	holder.ibBack.setVisibility(View.INVISIBLE);
  }
  
  @Override
  public void onStart() {
    // Tracking is turned off and the screen is reported before super.onStart() runs.
    setTracker(false);
    app.getAnalyticsManager().trackScreen("Switch Eguide");
    super.onStart();
  }
}
