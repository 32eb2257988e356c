/*
 * Shows the institution list screen and hands all of its behaviour to an
 * InstitutionGroupController created in onCreate. onViewCreated finds the list, error text,
 * progress bar and retry button in the inflated layout and registers each one with the controller.
 * Only after that does it start the download, because the loading task uses every registered view.
 */
package com.dorlezo.medicapp.institution_group_activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlezo.medicapp.BuildConfig;
import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.api.ApiConstants;

public class InstitutionGroupFragment extends Fragment {
  public interface WrapperViewManager {
    public void registerInstitutionList(ExpandableListView expandableListView);
    public void getInstitutionList(String url);
    public void registerErrorView(TextView error);
    public void registerProgressBar(ProgressBar progressBar);
	public void registerRetryButton(Button retry);
  }

  /**
   * Created in onCreate, so it exists before onViewCreated registers views with it.
   */
  public WrapperViewManager delegate;
  
  public static InstitutionGroupFragment newInstance() {
    InstitutionGroupFragment fragment = new InstitutionGroupFragment();
    Bundle args = new Bundle();
    // The arguments are an empty bundle, and nothing in this fragment reads them.
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Android re-creates fragments through this no-argument constructor.
   */
  public InstitutionGroupFragment() {
    // Required empty public constructor
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    delegate = new InstitutionGroupController(getActivity());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_institution_group, container, false);
    return view;
  }

  @SuppressLint("NewApi")
@Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    
    ExpandableListView exv = (ExpandableListView) view.findViewById(R.id.expandable_list_view_institutions);
    // Each register call stores the view in the controller. The list and retry button also get
    // their click listeners here.
    delegate.registerInstitutionList(exv);
    
    TextView error = (TextView) view.findViewById(R.id.error);
    delegate.registerErrorView(error);
    
    ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
    delegate.registerProgressBar(progressBar);
    //Button
    Button retry = (Button) view.findViewById(R.id.btnRetry);
	delegate.registerRetryButton(retry);
    
    // Must stay last. The task shows the progress bar as soon as it runs and later changes the
    // list, error text and retry views, so all of them must already be registered.
    delegate.getInstitutionList(ApiConstants.getInstitutionGroupUrl(BuildConfig.INSTITUTION_SLUG));
  }
  
}
