/*
 * Loads the stored eguide from file in the background and copies its section and asset maps into
 * the EguideManager, returning false if anything throws. A single instance is kept in the static
 * field and handed out by get. On completion the manager's update flag is cleared whatever the
 * result.
 */
package com.dorlezo.medicapp.content_update;

import android.os.AsyncTask;

import com.dorlezo.medicapp.MedicApplication;
import com.dorlezo.medicapp.eguide.EguideManager;
import com.dorlezo.medicapp.models.Eguide;

public class PopulateSectionListTask extends AsyncTask<Void, Void, Boolean> {

	public static PopulateSectionListTask populateSectionListTask = null;

	private MedicApplication application;

	public PopulateSectionListTask(MedicApplication application) {
		this.application = application;
	}

	public static PopulateSectionListTask get(MedicApplication app) {
		// Once the instance exists get ignores app, and an AsyncTask instance can be executed only
		// once.
		if (populateSectionListTask == null) {
			populateSectionListTask = new PopulateSectionListTask(app);
		}
		return populateSectionListTask;
	}

	@Override
	protected Boolean doInBackground(Void... result) {
		try {
			application.getEguideFromFile();
			EguideManager eguideManager = application.getEguideManager();
			Eguide eguide = eguideManager.geteGuide();
			eguideManager.allSections = eguide.getSectionMap();
			eguideManager.allAssets = eguide.getAssetMap();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		application.getEguideManager().isUpdateInProgress = false;
	}
}
