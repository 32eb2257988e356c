/*
 * Background job that downloads an eguide as JSON, prepares its sections and images, and saves it.
 * setApplication must be called before execution, because onPreExecute rejects a missing
 * application. doUpdate fetches with the account credentials appended, propagates section headings
 * and colours, parses each section's HTML, processes section icons, caches images and writes the
 * eguide to file. Progress is published as (count, total, stage) triples for the section loop and
 * for image caching, which a subclass turns into a percentage.
 */
package com.dorlezo.medicapp.content_update;

import android.util.Log;

import com.dorlezo.medicapp.MedicApplication;
import com.dorlezo.medicapp.models.Eguide;
import com.dorlezo.medicapp.models.Section;
import com.dorlezo.medicapp.parsers.JSONParser;
import com.dorlezo.medicapp.parsers.JsoupParser;
import com.dorlezo.medicapp.util.ImageCacher;
import com.dorlezo.medicapp.util.MyAsyncTask;
import com.dorlezo.medicapp.util.SectionIconManager;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Collection;

public class ContentUpdateTask extends MyAsyncTask<String, Integer, Eguide> implements ImageCacher.ImageCacheProgressListener
{
	
	/**
	 * Stage codes sent as the third progress value.
	 */
	public static final int STAGE_PARSING_JSON = 0;
	public static final int STAGE_DOWNLOADING_IMAGES = 1;

	private MedicApplication application;
	/**
	 * The eguide being built, assigned once the JSON has been parsed.
	 */
	protected Eguide eguide = null;

	public ContentUpdateTask setApplication(MedicApplication application) {
		this.application = application;
		return this;
	}

	@Override
	protected void onPreExecute() {
		if (application == null) {
			throw new NullPointerException("Application instance must be set before running update task!");
		}
	}

	@Override
	protected Eguide doInBackground(String... params) {
		try {
			// Only the first parameter is used; an IOException gives a null result, other
			// exceptions are not caught here.
			return doUpdate(params[0]);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	private Eguide doUpdate(String updateUrl) throws IOException {
		String username = application.getAccountManager().getUsername();
		String password = application.getAccountManager().getPassword();
		// Credentials are URL-encoded so characters such as & or spaces keep the query intact; a ?
		// is appended, so updateUrl is expected to carry no query of its own.
		String urlWithCredentials = updateUrl + "?username=" + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
		
		Log.d("Content updater", "Updating content from " + updateUrl);

		application.getJsonParser().setUrl(urlWithCredentials);
		Log.d("Content updater", "Parsing json to eguide");
		eguide = application.getJsonParser().getContentFromUrl(Eguide.class);
		
		Log.d("Content updater", "Propagating section headers");
		// Runs over the top-level section list only, before the whole section map is walked below.
		for(Section s : eguide.sections) {
			s.propagateSectionHeadingAndColors();
		}
		
		Log.d("Content updater", "Parsing html content");
		JsoupParser parser = new JsoupParser();
		parser.setPath(String.valueOf(application.getCacheDir()));

		// Walks every section in the map; a new asset list is created per section so assets do not
		// carry over between sections.
		Collection<Section> allSections = eguide.getSectionMap().values();
		int numSections = allSections.size();
		int n = 0;
		for (Section section : allSections) {
			parser.createNewAssetList();
			parser.setContent(section.getColor(), section.name, section.text, section.slug);
			section.parseSection(parser);
			// With 40 sections, the tenth pass reports (10, 40, STAGE_PARSING_JSON).
			publishProgress(++n, numSections, STAGE_PARSING_JSON);
		}

		new SectionIconManager(application.getApplicationContext(), eguide).ProcessImages(eguide.sections);

		// An IOException while caching images is logged and skipped, so the eguide is still saved.
		try {
			Log.d("Content updater", "Caching images");
			new ImageCacher(eguide.getImageList(), application.getApplicationContext(), false)
				.setProgressListener(this)
				.cacheImages();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Log.d("Content updater", "Saving content");
		application.getJsonParser().saveContentJSONFile(eguide, eguide.slug, JSONParser.EGUIDE);
		return eguide;
	}

	/**
	 * Progress from ImageCacher, passed on under the image stage.
	 */
	@Override
	public void onCacheProgressUpdate(int i, int numImages) {
		publishProgress(i, numImages, STAGE_DOWNLOADING_IMAGES);
	}

}
