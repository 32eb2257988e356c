/*
 * Fills the About screen with the app version, the document load date, the last update check time,
 * the CMS document version, the change log, and an optional document version taken from a string
 * resource. initializeViews must run first, because every later step writes to the view fields it
 * sets. onDestroyView drops those references. The logout button hands off to the host
 * InformationFragmentActivity.
 */
package com.dorlezo.medicapp.information.information_fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.base.BaseFragment;
import com.dorlezo.medicapp.eguide.EguideManager;
import com.dorlezo.medicapp.information.InformationFragmentActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AboutFragment extends BaseFragment implements View.OnClickListener {

    /**
     * These view fields are valid only between onViewCreated and onDestroyView.
     */
    private TextView tvCurrentAppVersion;
    private TextView tvDocLoadDate;
    private TextView tvLastUpdate;
    private TextView tvCurrentDocVersion;
    private TextView tvChangeLog;
    private TextView tvCmsDocVersion;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.initializeViews();
        this.setAppVersionName();

        long docLoadDate = this.medicApplication.preferences.getDocUpdateTime();
        // Both dates are millisecond timestamps formatted in the default time zone; a stored 0
        // shows the epoch date, which is 12/31/1969 in zones west of UTC.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        String dateString = sdf.format(new Date(docLoadDate));
        // append adds the date after any text the view already holds, such as a label.
        this.tvDocLoadDate.append(Html.fromHtml(dateString));

        long updateCheck = this.medicApplication.preferences.getLastUpdateCheck();
        String updateCheckString = DateFormat.format("MM/dd/yyyy", new Date(updateCheck)).toString();
        this.tvLastUpdate.append(updateCheckString);

        String currentCMSDocVersion = this.medicApplication.preferences.getDocVersion();

        // A null version or change log leaves its view unchanged.
        if(currentCMSDocVersion != null) {
            this.tvCmsDocVersion.append(Html.fromHtml(currentCMSDocVersion));
        }

        String changeLog = this.medicApplication.getFromEguide(EguideManager.CHANGE_LOG);
        if(changeLog != null) {
            this.tvChangeLog.append(changeLog);
        }

        // Set the document version from the string resource if it exists
        this.setDocVersion();

        this.setLogoutButton();
        this.analyse();
    }

    private void setLogoutButton()  {
        Button logoutButton = (Button)this.findViewById(R.id.btnLogout);
        logoutButton.setOnClickListener(this);
    }

    private void setAppVersionName() {
        try {
            // Catching NullPointerException covers getActivity() returning null when the fragment
            // is detached; either failure only logs and leaves the version view empty.
            StringBuilder sb = new StringBuilder(30).append(getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);

            this.tvCurrentAppVersion.setText(sb);

        } catch (NullPointerException | PackageManager.NameNotFoundException v) {
            Log.v("App", "Version name not found." );
        }
    }

    private void setDocVersion() {
        try{
            // An empty doc_version resource leaves both the version row and its header hidden; a
            // non-empty one reveals them together.
            String docVersion = getResources().getString(R.string.doc_version);
            if(!TextUtils.isEmpty(docVersion)){
                this.tvCurrentDocVersion.setVisibility(View.VISIBLE);
                (this.findViewById(R.id.tvCurrentDocVersionHeader)).setVisibility(View.VISIBLE);
                this.tvCurrentDocVersion.append(docVersion);
            }

        }catch(NullPointerException ex){

            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {

        // Drops the view references so the fragment does not hold the destroyed view hierarchy.
        this.tvCurrentAppVersion = null;
        this.tvDocLoadDate = null;
        this.tvLastUpdate = null;
        this.tvCurrentDocVersion = null;
        this.tvChangeLog = null;
        this.tvCmsDocVersion = null;
        super.onDestroyView();
    }

    private void initializeViews() {

        this.tvCurrentAppVersion = this.findTvById(R.id.tvCurrentAppVersion);
        this.tvDocLoadDate = this.findTvById(R.id.tvDocLoadDate);
        this.tvLastUpdate = this.findTvById(R.id.tvLastUpdate);
        this.tvCurrentDocVersion = this.findTvById(R.id.tvCurrentDocVersion);
        this.tvChangeLog = this.findTvById(R.id.tvChangeLog);
        this.tvCmsDocVersion = this.findTvById(R.id.tvCmsDocVersion);

    }
    void analyse() {
        this.getMedicApplication().getAnalyticsManager().trackScreen("About Page");
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.about_fragment;
    }

    public static AboutFragment newInstance() {
        AboutFragment fragment = new AboutFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // The cast assumes the host is InformationFragmentActivity; any other host throws
        // ClassCastException.
        if(v.getId() == R.id.btnLogout) {
            ((InformationFragmentActivity) getActivity()).setLoggedOut();
        }
    }

}
