/*
 * Downloads JSON from the first url parameter and maps it to a SimpleEguideResource with the
 * application's shared JSON parser; any exception is logged and the result is null.
 */
package com.dorlezo.medicapp.content_update;

import android.os.AsyncTask;

import com.dorlezo.medicapp.MedicApplication;
import com.dorlezo.medicapp.models.SimpleEguideResource;
import com.dorlezo.medicapp.parsers.JSONParser;

public class SimpleEguideResourceTask extends AsyncTask<String, Void, SimpleEguideResource> {

	public static PopulateSectionListTask populateSectionListTask = null;

	private MedicApplication application;

	public SimpleEguideResourceTask(MedicApplication application) {
		this.application = application;
	}

	public SimpleEguideResourceTask() {

	}

	@Override
	protected SimpleEguideResource doInBackground(String... params) {
		try {
			JSONParser jsonParser = application.getJsonParser();
			// The parser is shared through the application, and ContentUpdateTask also sets its
			// url before fetching.
			jsonParser.setUrl(params[0]);
			return jsonParser.getContentFromUrl(SimpleEguideResource.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(SimpleEguideResource result) {
		super.onPostExecute(result);
	}
}
