/*
 * Downloads an institution feed on a background task and fills an expandable list with institution
 * names as groups and their eguide names as children. The fragment hands over its list, error
 * text, progress bar and retry button through the register methods and then calls
 * getInstitutionList. The task reads all of those views, so they must be registered first. Tapping
 * a child sends the chosen eguide and its institution to LoadingActivity and finishes the host
 * activity.
 */
package com.dorlezo.medicapp.institution_group_activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.dorlezo.medicapp.BuildConfig;
import com.dorlezo.medicapp.LoadingActivity;
import com.dorlezo.medicapp.api.ApiConstants;
import com.dorlezo.medicapp.models.Eguide;
import com.dorlezo.medicapp.models.Institution;
import com.dorlezo.medicapp.models.InstitutionComparator;
import com.dorlezo.medicapp.models.InstitutionFeed;
import com.dorlezo.medicapp.parsers.JSONParser;
import com.dorlezo.medicapp.util.MyAsyncTask;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class InstitutionGroupController implements InstitutionGroupFragment.WrapperViewManager {
  /**
   * Group headers and the name-to-children map given to the adapter. Entries are appended on each
   * successful load and keyed by institution name, so a later institution with the same name
   * replaces the earlier one's children in the map.
   */
  private final List<String> listDataHeader;
  private final HashMap<String, List<String>> listDataChild;
  private final Activity activity;
  private ExpandableListView expandableListView;
  private ProgressBar progressBar;
  private TextView errorText;
  private Button retry;
  /**
   * Set by the task after loading and sorting. Group positions from the list view index into it,
   * so it must keep the same order as listDataHeader.
   */
  private List<Institution> institutionList;

  public InstitutionGroupController(Activity activity) {
	  this.activity = activity;
	  listDataHeader = new ArrayList<String>(5);
	  listDataChild =  new HashMap<String, List<String>>();
  }

  @Override
  public void registerInstitutionList(ExpandableListView expandableListView) {
    this.expandableListView = expandableListView;
    this.expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int group, int child,
				long id) {
			loadIntentWithExtras(group, child);
			// Returning false reports the click as not consumed.
			return false;
		}
    });
  }

  private void loadIntentWithExtras(int group, int child) {
    Intent i = new Intent(activity, LoadingActivity.class);
    Eguide eguide = institutionList.get(group).getEguide(child);
    Institution inst = institutionList.get(group);
    i.putExtra(InstitutionGroupActivity.EGUIDE_TAG, eguide);
    i.putExtra(InstitutionGroupActivity.INSTITUTION_TAG, inst);
    // Carries the switch flag forward, so LoadingActivity sees the same mode this host was started
    // in.
    if (activity.getIntent().hasExtra(InstitutionGroupActivity.SWITCH_EGUIDE)) {
      i.putExtra(InstitutionGroupActivity.SWITCH_EGUIDE, true);
    }
    activity.startActivity(i);
    activity.finish();
  }

  @Override
  public void getInstitutionList(String url) {
    new GetInstitutionsTask().execute(url);
  }

  @Override
  public void registerErrorView(TextView error) {
    errorText = error;
  }

  @Override
  public void registerProgressBar(ProgressBar progressBar) {
    this.progressBar = progressBar;
  }

  @Override
  public void registerRetryButton(Button retry) {
    this.retry = retry;
    this.retry.setOnClickListener(new View.OnClickListener() {
	@Override public void onClick(View v) {
		// Retry reloads only when the host is InstitutionGroupActivity. It always uses the build's
		// institution group URL, not the URL that was passed to getInstitutionList.
		if (activity instanceof InstitutionGroupActivity){
	        progressBar.setVisibility(View.VISIBLE);
	        errorText.setVisibility(View.GONE);
	        new GetInstitutionsTask().execute(ApiConstants.getInstitutionGroupUrl(BuildConfig.INSTITUTION_SLUG));
		}
	} 
    });
  }

  private class GetInstitutionsTask extends MyAsyncTask<String, Void, InstitutionFeed> {

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // Needs registerProgressBar to have run already, or this line has no view to show.
      progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected InstitutionFeed doInBackground(String... strings) {
      JSONParser jsonP = JSONParser.get(activity);
      jsonP.setUrl(strings[0]);
      InstitutionFeed institutions = null;
	// If the download succeeds but saving the cache throws, institutions is already set, so the
	// downloaded feed is returned without reading the cache.
	try {
		institutions = jsonP.getContentFromUrl(InstitutionFeed.class);
	      jsonP.saveContentJSONFile(institutions, null, JSONParser.INSTITUTION);
	} catch (IOException | JsonSyntaxException | NullPointerException | IllegalStateException e) {
		e.printStackTrace();
	} finally {
		// fall back to the cached copy when the download failed
		if (institutions == null) institutions = getInstitutionFeed(jsonP, institutions);
	}
      return institutions;
    }

    /**
     * Returns the cached feed. When no cache file exists it returns the passed-in value (null from
     * doInBackground), which sends onPostExecute to the error view.
     */
    private InstitutionFeed getInstitutionFeed(JSONParser jsonP,
		InstitutionFeed institutions) {
		try {
			institutions = jsonP.loadContentFromFile(InstitutionFeed.class, null, JSONParser.INSTITUTION);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		return institutions;
	}

	@Override
    protected void onPostExecute(InstitutionFeed institutions) {
      progressBar.setVisibility(View.GONE);
      if (institutions == null) {
        expandableListView.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
        retry.setVisibility(View.VISIBLE);
      } else {
        expandableListView.setVisibility(View.VISIBLE);
        retry.setVisibility(View.GONE);
        // Only the first object of the feed supplies institutions. They are sorted by
        // InstitutionComparator before the headers are built, so group indices match
        // institutionList.
        institutionList = institutions.getObjects().get(0).getInstitutions();
        Collections.sort(institutionList, new InstitutionComparator());
        // Initialising lists
        for (Institution institution : institutionList) {
          List<String> eguideNames;
          eguideNames = institution.eguideNames();
          listDataHeader.add(institution.getName());
          listDataChild.put(institution.getName(), eguideNames);
        }
        expandableListView.setAdapter(new ExpandableInstitutionsAdapter(activity, listDataHeader, listDataChild));
        if (institutions.getObjects().size() == 1) { //expand the first entry automatically if the feed holds only one group
          expandableListView.expandGroup(0);
        }
      }
      super.onPostExecute(institutions);
    }
  }
}
