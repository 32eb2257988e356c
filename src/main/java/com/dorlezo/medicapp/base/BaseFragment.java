/*
 * Shared base for the app's content fragments. onAttach stores the MedicApplication, onCreateView
 * inflates the layout id a subclass returns, and the lookup helpers search that inflated view.
 * showFragment passes navigation to whichever of SectionActivity or InformationFragmentActivity
 * hosts the fragment. setupFavourites toggles a section in the favourites table from a button, and
 * setupWebView loads section HTML with JavaScript, DOM storage and geolocation enabled.
 */
package com.dorlezo.medicapp.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.dorlezo.medicapp.MedicApplication;
import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.custom_views.CustomWebViewClient;
import com.dorlezo.medicapp.db.DatabaseHelper;
import com.dorlezo.medicapp.information.InformationFragmentActivity;
import com.dorlezo.medicapp.models.Asset;
import com.dorlezo.medicapp.models.Section;
import com.dorlezo.medicapp.section.SectionActivity;

public abstract class BaseFragment extends Fragment {

    protected MedicApplication medicApplication;

    /**
     * Returns null before onCreateView or after the view is gone, so the typed helpers below
     * return null too; they throw ClassCastException if the id names another kind of view.
     */
    protected View findViewById(int viewId) {
        View view = getView();
        return view == null ? null : view.findViewById(viewId);
    }

    protected TextView findTvById(int id) {
        return (TextView) findViewById(id);
    }

    protected WebView findWebViewById(int id) {
        return (WebView) findViewById(id);
    }

    protected void showFragment(Fragment fragment, boolean addToBackStack) {
        FragmentActivity activity = getActivity();

        // In any other host activity the call does nothing.
        if (activity instanceof SectionActivity) {
            ((SectionActivity) activity).showFragment(fragment, addToBackStack);
        } else if (activity instanceof InformationFragmentActivity) {
            ((InformationFragmentActivity) activity).showFragment(fragment, addToBackStack);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // medicApplication stays null until the fragment is attached, so the helpers below can
        // only run after attachment.
        medicApplication = (MedicApplication) activity.getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getLayoutRes returns 0 by default and inflating id 0 throws, so subclasses that keep
        // this onCreateView must override getLayoutRes.
        return inflater.inflate(getLayoutRes(), container, false);
    }

    protected int getLayoutRes() {
        return 0;
    }

    protected void setupFavourites(final Asset thisSection) {
        final Button btnAddFavourite = (Button) findViewById(R.id.btnAddFavourite);
        // The first label comes from the database; after that the button's text is the state the
        // click handler reads.
        if (medicApplication.getDatabaseHelper().hasFavouriteSection(thisSection)) {
            btnAddFavourite.setText(medicApplication.getString(R.string.remove_from_favourites));
        }

        btnAddFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                // The database is taken from the host, so nothing happens when the host is not a
                // SectionActivity.
                if (activity instanceof SectionActivity) {
                    Button btnAddFavourite = (Button) findViewById(R.id.btnAddFavourite);
                    DatabaseHelper database = ((SectionActivity) activity).getDatabase();
                    // The current label picks the action: any text other than the remove string
                    // adds the section and switches to remove, otherwise it removes and switches
                    // to add. From add, two clicks add then remove.
                    if (!btnAddFavourite.getText().equals(medicApplication.getString(R.string.remove_from_favourites))) {

                        database.addFavoriteSection(thisSection);
                        btnAddFavourite.setText(medicApplication.getString(R.string.remove_from_favourites));
                    } else {
                        database.removeFavouriteSection(thisSection);
                        btnAddFavourite.setText(medicApplication.getString(R.string.add_to_favourites));
                    }
                }
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void setupWebView(WebView webView, String sectionHtml, Section thisSection, String checkedAnchor, WebSettings settings, String highlightTerm) {
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        webView.loadDataWithBaseURL("file:///android_asset/", sectionHtml, "text/html", "UTF-8", null);

        settings.setGeolocationEnabled(true);
        // Geolocation permission data is kept under the app's private files directory.
        settings.setGeolocationDatabasePath(getActivity().getFilesDir().getPath());

        // The cast needs a SectionActivity host; any other host makes it throw ClassCastException.
        webView.setWebViewClient(new CustomWebViewClient(thisSection, (SectionActivity) getActivity(), false, checkedAnchor, highlightTerm));
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants location to each asking origin without a prompt; false means the grant is
                // not retained.
                callback.invoke(origin, true, false);
            }
        });

        webView.loadDataWithBaseURL("file:///android_asset/", sectionHtml, "text/html", "UTF-8", null);
    }

    protected MedicApplication getMedicApplication() {
        return medicApplication;
    }
}
