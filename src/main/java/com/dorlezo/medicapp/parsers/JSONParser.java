/*
 * Downloads JSON over HTTP and maps it to model objects with the application's shared Gson, and
 * also writes and reads those objects as JSON files in the app cache directory. get hands out one
 * shared instance. For getMainConfigJSON, the status code reported to this listener through
 * onFinishGettingStatusCode is kept on the shared response, which that method returns.
 * getContentFromUrl reads from the url field, so setUrl must come first. The cache helpers choose
 * the file name from a choice constant and a slug.
 */
package com.dorlezo.medicapp.parsers;

import android.content.Context;

import com.google.gson.JsonSyntaxException;
import com.dorlezo.medicapp.MedicApplication;
import com.dorlezo.medicapp.api.ApiConstants;
import com.dorlezo.medicapp.models.EguideConfig;
import com.dorlezo.medicapp.models.Version;
import com.dorlezo.medicapp.util.HTTPService;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Downloads the JSON file and parses it. Also responsible for saving JSON object to files
 * 
 */

public class JSONParser implements HTTPService.ErrorStatusCodeListener {
	/**
	 * Shared by getMainConfigJSON and the status-code callback; when no stream is obtained, the
	 * object left by earlier calls is returned as is.
	 */
	private EguideConfig response = new EguideConfig();
	private String url;
	public static final String CACHE_FILLENAME = "cache";
	public static final String TERMSCACHE_FILLENAME = "termscache";
	public static final String INSTITUTION_LIST = "institutionList";

	Context context;
	File cacheDir;
	private static JSONParser jsonParser;
	public static final int DISCLAIMER = 0;
	public static final int INSTITUTION = 1;
	public static final int EGUIDE = 2;


	public JSONParser(Context appContext){
		cacheDir =appContext.getCacheDir();
		context = appContext;
	}

	/**
	 * Creates the single instance once, bound to the application context so it holds no activity;
	 * the context passed on later calls is ignored.
	 */
	public static JSONParser get(Context c){
		if(jsonParser == null){
			jsonParser = new JSONParser(c.getApplicationContext());
		}
		return jsonParser;
	}
	

	/**
	 * Gets a content from a Url
	 * @return : Json object Class
	 * @throws IOException
	 */
	public <T> T getContentFromUrl(Class<T> choice) throws IOException{
		// Uses the url field, so setUrl must be called first; try-with-resources closes the reader
		// even when Gson throws.
		HTTPService httpService = new HTTPService();
		try (Reader reader = new InputStreamReader(httpService.retrieveStream(url))) {
			return MedicApplication.getGson().fromJson(reader, choice);
		}
	}
	
	/**
	 * Saves a json object into local storage
	 * @param : jsonString object thats needs to be saved
	 * @return : true if successfully saved
	 */
	public <T> boolean saveContentJSONFile(T classType,String slug,int choice) {
		File cacheFile = getFile(slug,choice);
		try {
			BufferedWriter writer = new BufferedWriter(new FileWriter(
					cacheFile));
			// Serializes with the object's runtime class so subclass fields are written; the file
			// is overwritten, and any IOException makes the method return false.
			MedicApplication.getGson().toJson(classType, classType.getClass(), writer);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Loads a json objet from a File
	 * @return : Json object Class
	 * @throws FileNotFoundException
	 */
	public <T> T loadContentFromFile(Class<T> classType,String slug,int choice) throws FileNotFoundException {
		// A missing file is thrown as FileNotFoundException before any parsing; the finally block
		// closes the reader whether or not Gson throws.
		FileReader reader = new FileReader(getFile(slug,choice));
		try {
			return MedicApplication.getGson().fromJson(reader, classType);
		} finally {
			try { reader.close(); } catch (IOException e) { e.printStackTrace(); }
		}
	}

	/**
	 * Downloads the JSON string from url
	 * 
	 * @param url
	 *            : url of the JSON link
	 * @return : parsed config
	 */
	public EguideConfig getMainConfigJSON(String url) {
		HTTPService http = new HTTPService();
		http.setListener(this);
		InputStream is = http.retrieveStream(url);
		Reader bufferedReader = null;
		try {
			if (null != is){
				bufferedReader = new InputStreamReader(is);
				// The status code the callback stored on the current response is set aside because
				// fromJson builds a new EguideConfig that replaces it.
				int tempStatusCode =response.statusCode;
		     	response = MedicApplication.getGson().fromJson(bufferedReader,EguideConfig.class);
				response.statusCode = tempStatusCode;
				
			}

		} catch (JsonSyntaxException e) {
			// Malformed JSON marks the current response with status 0; the other caught failures
			// leave it unchanged.
			response.statusCode = 0;
		} catch (NullPointerException e) {

		} catch (IllegalStateException e) {

		} finally {
			if (is != null) try { is.close(); } catch (IOException e) { e.printStackTrace(); }
		}
		
		return response;
	}
	/**
	 * Returns null when no stream is obtained or when parsing fails.
	 */
	public Version getVersionFromUrl() {
		Version versionObj = null;
		InputStream is = null;
		try {
			String url = ApiConstants.getAppVersion();
		is = new HTTPService().retrieveStream(url);
		Reader bufferedReader = null;
				if (null != is) {
					bufferedReader = new InputStreamReader(is);
					versionObj = MedicApplication.getGson().fromJson(bufferedReader, Version.class);
				}
		} catch (JsonSyntaxException e) {

		} catch (NullPointerException e) {

		} catch (IllegalStateException e) {

		} finally {
			if (is != null) try { is.close(); } catch (IOException e) { e.printStackTrace(); }
		}
		return versionObj;
	}


	@Override
	public void onFinishGettingStatusCode(int result) {
		// Writes onto whatever response is current, which is why getMainConfigJSON registers this
		// listener before retrieving the stream.
		response.statusCode =result;
		
	}
	
	
	/**
	 * Checks only the per-eguide name; for example, slug "cardio" gives cache_cardio.json in the
	 * cache directory.
	 */
	public boolean hasCacheFile(String eguideSlug) {
		File cacheFile = getFile(eguideSlug);
		return cacheFile.exists();
	}

	/**
	 * Gets the cache file
	 * 
	 * @param currentEguide
	 *            : current Eguide
	 * @return : cacheFile
	 */
	private File getFile(String currentEguide) {
		return new File(cacheDir, CACHE_FILLENAME + "_" + currentEguide + ".json");
	}
	/**
	 * DISCLAIMER maps to termscache.json and INSTITUTION to institutionList.json, ignoring the
	 * slug; EGUIDE maps to the per-slug file; any other choice returns null, so callers then fail
	 * on the null file.
	 */
	private File getFile(String slug,int choice) {
		File cacheFile = null;
		if(choice==DISCLAIMER)
		 cacheFile = new File(cacheDir, TERMSCACHE_FILLENAME + ".json");
		else if(choice==INSTITUTION)
		 cacheFile = new File(cacheDir, INSTITUTION_LIST + ".json");
		else if(choice==EGUIDE)
			cacheFile = getFile(slug);
		return cacheFile;
	}
	

	
	public void setUrl(String url) {
		this.url = url;
	}

}
