/*
 * Fetches the eguide config JSON from the given url in the background and hands it, with a verdict
 * on whether content may be updated, to the listener on the UI thread. setApplication and
 * setListener must both be called before execute. canUpdateContent allows an update only when the
 * config has a version different from the app's, the app is not out of date, no update is running
 * and the enable_content_updates resource is true.
 */
package com.dorlezo.medicapp.content_update;

import android.os.AsyncTask;

import com.dorlezo.medicapp.MedicApplication;
import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.models.EguideConfig;

public class LoadMainConfigJsonTask extends AsyncTask<String, Void, EguideConfig>{

    private static final String TAG = "CheckDocumentVersionTask";
    private MedicApplication app;
    DocumentVersionCheckedListener mListener;

    @Override
    protected EguideConfig doInBackground(String... params) {
        // Only the first url is used.
        return app.getJsonParser().getMainConfigJSON(params[0]);
    }

    @Override
    protected void onPostExecute(EguideConfig mainConfigJSON) {
        super.onPostExecute(mainConfigJSON);
        mListener.onDocumentVersionChecked(mainConfigJSON, canUpdateContent(mainConfigJSON));
    }

    public LoadMainConfigJsonTask setApplication(MedicApplication application) {
        this.app = application;
        return this;
    }

    public LoadMainConfigJsonTask setListener(DocumentVersionCheckedListener listener){
        this.mListener = listener;
        return this;
    }

    public boolean canUpdateContent(EguideConfig mainConfigJSON) {
        // Config version 5 against app version 4, with the app current, no update running and the
        // flag on, gives true; config version 4 gives false.
        return (mainConfigJSON.version_number != null) &&
                !mainConfigJSON.version_number.equals(app.getDocVersion()) &&
                !app.preferences.isAppOutOfDate() &&
                !app.getEguideManager().isUpdateInProgress &&
                app.getApplicationContext().getResources().getBoolean(R.bool.enable_content_updates);
    }

    public interface DocumentVersionCheckedListener {
        public void onDocumentVersionChecked(EguideConfig mainConfigJSON, boolean canUpdateContent);
    }
}
