/*
 * Shared base for the app's fragment activities. onCreate stores the MedicApplication and a fresh
 * ViewHolder, and setupActionBar later fills the holder with the custom action bar's buttons.
 * Clicks on the information and favourites buttons come back to onClick here, which opens the
 * matching screen through loadIntent. Logging out drops the stored eguide login, tracking id and
 * account, then returns to LoginActivity. Activity results are passed on to a WebViewFragment
 * shown in R.id.fragment.
 */
package com.dorlezo.medicapp.base;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorlezo.medicapp.MedicApplication;
import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.information.InformationFragmentActivity;
import com.dorlezo.medicapp.login_activity.LoginActivity;
import com.dorlezo.medicapp.models.Section;
import com.dorlezo.medicapp.section.SectionActivity;
import com.dorlezo.medicapp.util.AppStatus;
import com.dorlezo.medicapp.util.WebViewFragment;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Reference to global app instance for getting access to managers.
     */
    protected MedicApplication app;

    /**
     * Holds the action bar views; its button fields stay null until setupActionBarViews has run,
     * so subclasses must run setup before using them.
     */
    protected ViewHolder holder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException unless the running application object is a
        // MedicApplication; subclasses reach managers and preferences through app.
        app = (MedicApplication) getApplication();
        holder = new ViewHolder();
    }

    protected boolean networkStatus(){
        return AppStatus.getInstance().isOnline(app);
    }

    protected void setupActionBar() {
        // getActionBar returns null when the theme has no action bar, so this method needs an
        // action-bar theme.
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.custom_action_bar_layout);
        // Shows the custom layout set above; the home icon is then switched off by the next call.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setDisplayShowHomeEnabled(false);

        // The buttons live in the custom layout, so they can only be found after setCustomView has
        // inflated it.
        setupActionBarViews();
        // INVISIBLE rather than GONE keeps the button's space, so the other bar views keep their
        // positions.
        holder.ibBack.setVisibility(View.INVISIBLE);

        holder.ibLeft = (ImageButton) findViewById(R.id.ibFavourites);
    }

    /**
     * Only the favourites and information buttons get this activity as click listener; back and
     * home are looked up but get no listener here.
     */
    protected void setupActionBarViews() {
        holder.ibFavourites = (ImageButton) findViewById(R.id.ibFavourites);
        holder.ibFavourites.setOnClickListener(this);

        holder.ibInformation = (ImageButton) findViewById(R.id.ibInformation);
        holder.ibInformation.setOnClickListener(this);

        holder.ibBack = (ImageButton) findViewById(R.id.ibBack);
        holder.ibHome = (ImageButton) findViewById(R.id.ibHome);
    }

    /**
     * When customId is false the analytics tracking id is left as it was.
     */
    public void setTracker(boolean customId) {
        if(customId) {
            app.getAnalyticsManager().setTrackingId(app.preferences.getTrackingId());
        }
    }

    public void setTypeFace(TextView textView){
        // The font is loaded from assets on every call, and createFromAsset throws if the asset
        // path does not exist.
        Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/DINBold.ttf");
        textView.setTypeface(custom_font);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibInformation:
                loadIntent(InformationFragmentActivity.class, false);
                break;

            case R.id.ibFavourites:
                // Favourites are opened as a Section that carries only this fixed name, stored on
                // the app before SectionActivity starts.
                Section section = new Section();
                section.name = "com.dorlezo.medicapp.favourites";
                app.setSection(section);
                loadIntent(SectionActivity.class, false);
                break;
        }
    }

    /**
     * Starts choice with no extra intent flags; with clearTop true this activity is finished right
     * after, so it leaves the back stack.
     */
    public <T extends Activity> void loadIntent(Class<T> choice, boolean clearTop) {
        Intent activityChangeIntent = new Intent(this, choice);
        startActivity(activityChangeIntent);
        if (clearTop) {
            finish();
        }
    }

    public boolean isEguideInMemory() {
        return app.geteGuide() != null;
    }

    /*
         * Logging out method
         */
    public void setLoggedOut() {
        // The stored login row is keyed by the current eguide's slug, so it is removed only while
        // an eguide is loaded.
        if (app.geteGuide() != null) {
            app.getDatabaseHelper().removeLoggedInEguide(app.geteGuide().slug);
        }

        app.preferences.setTrackingId(null);
        app.getAccountManager().clearLogin();


        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        // CLEAR_TOP removes activities above an existing LoginActivity in the task; the EXIT extra
        // is left for LoginActivity to read.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXIT", true);
        startActivity(intent);

        // This activity is finished as well, since it need not be above LoginActivity in the task.
        finish();
    }

    /**
     * Forwards the activity result to the fragment shown in R.id.fragment
     * when it is a WebViewFragment.
     *
     * @param requestCode request code of the finished activity
     * @param resultCode  result code of the finished activity
     * @param data        Intent data returned by the finished activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the fragment in the R.id.fragment container is considered, and only a
        // WebViewFragment gets the result.
        Fragment activeFragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (activeFragment != null) {
            if (activeFragment instanceof WebViewFragment) {
                activeFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public static class ViewHolder {

        public ImageButton ibBack;
        public ImageButton ibHome;
        public ImageButton ibInformation;
        public ImageButton ibFavourites;

        protected ImageButton ibLeft;
        protected TextView eguideName;
        protected TextView institutionName;

    }
}
