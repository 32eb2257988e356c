package com.dorlezo.medicapp.eguide;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.dorlezo.medicapp.MedicApplication;
import com.dorlezo.medicapp.models.Asset;
import com.dorlezo.medicapp.models.Disclaimer;
import com.dorlezo.medicapp.models.Eguide;
import com.dorlezo.medicapp.models.Section;
import com.dorlezo.medicapp.parsers.JSONParser;
import com.dorlezo.medicapp.parsers.JsoupParser;
import com.dorlezo.medicapp.util.ImageCacher;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Manages an Eguide instance providing a list of observers which it notifies when the Eguide
 * changes. They can then update their views to reflect the change.
 */
public class EguideManager {

    /**
     * Keys accepted by getFromEguide.
     */
    public static final int INTRODUCTION = 0;

    public static final int CHANGE_LOG = 1;

    public static final int TERMS_AND_CONDITIONS = 2;

    //the Eguide instance used in the app
    public Eguide eGuide;

    //all the Sections in the Eguide keyed by slug, for quick access
    public ArrayMap<String, Section> allSections = new ArrayMap<>();

    //all the Assets in the Eguide keyed by slug, for quick access
    public ArrayMap<String, Asset> allAssets = new ArrayMap<>();

    //A list of all the components of the UI that want to update themselves when the Eguide changes
    private final Set<EguideUpdateListener> eguideUpdateListeners = new HashSet<>(1);

    // whether an update is currently in progress
    public boolean isUpdateInProgress = false;

    //current Section being viewed
    private Section section;

    /**
     * Only one loaded listener is kept, and adding another replaces it.
     */
    public EguideLoadedListener eguideLoadedListener;

    public EguideManager() {
    }

    /**
     * Add a new observer {@link EguideManager.EguideUpdateListener}
     *
     * @param eguideUpdateListener the observer to notify on the next Eguide change
     */
    public void addUpdateListener(EguideUpdateListener eguideUpdateListener) {
        // Backed by a set, so adding the same listener twice notifies it only once. Notification
        // order is unspecified.
        eguideUpdateListeners.add(eguideUpdateListener);
    }

    /**
     * Removes a certain observer that is already being observed
     *
     * @param eguideUpdateListener the observer to remove
     */
    public void removeUpdateListener(EguideUpdateListener eguideUpdateListener) {
        eguideUpdateListeners.remove(eguideUpdateListener);
    }

    public void addEguideLoadedListener(EguideLoadedListener eguideLoadedListener) {
        this.eguideLoadedListener = eguideLoadedListener;
    }

    public void removeEguideLoadedListener() {
        this.eguideLoadedListener = null;
    }

    public Section getSectionFromList(String key) {
        return allSections.get(key);
    }

    /**
     * Returns one of the Eguide's text contents
     *
     * @param key one of {@link #INTRODUCTION}, {@link #CHANGE_LOG} or {@link #TERMS_AND_CONDITIONS}
     * @return the matching text, or an empty string if there is no Eguide or the key is unknown
     */
    @Deprecated
    public String getFromEguide(int key) {
        // Unknown keys fall through and return the empty string. A known key returns the field as
        // stored, which may itself be null.
        String result = "";
        if (eGuide != null) {
            switch (key) {
                case INTRODUCTION:
                    result = eGuide.introduction;
                    break;
                case CHANGE_LOG:
                    result = eGuide.changelog;
                    break;
                case TERMS_AND_CONDITIONS:
                    result = eGuide.terms_and_conditions;
                    break;
            }
        }
        return result;
    }

    /**
     * Returns an asset from the map of assets in the Eguide
     *
     * @param key the slug of the asset
     * @return A {@link com.dorlezo.medicapp.models.Asset} instance from the map
     */
    public Asset getAssetFromList(String key) {
        return allAssets.get(key);
    }

    /**
     * Sets the reference to the section being viewed
     * @param section the current section
     */
    public void setSection(Section section) {
        this.section = section;
    }

    /**
     * Returns the reference to the section being viewed
     * @return the current section
     */
    public Section getSection() {
        return section;
    }

    /**
     * Returns a reference to the actual eGuide instance in {@link EguideManager}
     *
     * @return the {@link EguideManager}'s eguide member
     */
    public Eguide geteGuide() {
        return eGuide;
    }

    /**
     * Changes the member variable which is checked to see whether an update is occurring or not
     *
     * @param isUpdateInProgress boolean of whether an update is occurring currently or not
     */
    public void setIsUpdateInProgress(boolean isUpdateInProgress) {
        this.isUpdateInProgress = isUpdateInProgress;
    }

    /**
     * Returns the list of the Eguide's top-level Section instances
     *
     * @return a list of {@link com.dorlezo.medicapp.models.Section}s, or null if there is no Eguide
     */
    public List<Section> getEguideSections() {
        return eGuide != null ? eGuide.sections : null;
    }

    /**
     * Checks if an eguide instance with sections is present
     *
     * @return a boolean
     */
    public boolean hasEguide() {
        // An Eguide with no sections list counts as not loaded.
        return eGuide != null && eGuide.sections != null;
    }

    /**
     * Searches the list of disclaimers to return one that suits for the Android platform
     *
     * @return the disclaimer's text
     */
    public String getDisclaimerByPlatform() {
        // Requires an Eguide to be loaded. Priority is an Android disclaimer, then one for all
        // platforms, then any other. The last "all" and the last other disclaimer seen win.
        // Android is matched on platform name, while "all" is matched on platform slug.
        if (eGuide.disclaimers != null && !eGuide.disclaimers.isEmpty()) {
            Disclaimer androidDisclaimer = null;
            Disclaimer allDisclaimer = null;
            Disclaimer defaultDisclaimer = null;


            for (Disclaimer disc : eGuide.disclaimers) {
                if (disc.platform.name.equals("android")) {
                    androidDisclaimer = disc;
                    break; // this disclaimer is all we need
                } else if (disc.platform.slug.equals("all")) { // disclaimer for all platforms
                    allDisclaimer = disc;
                } else { // any other platform's disclaimer, the last one found is kept
                    defaultDisclaimer = disc;
                }
            }

            if (androidDisclaimer != null) return androidDisclaimer.text;
            if (allDisclaimer != null) return allDisclaimer.text;
            if (defaultDisclaimer != null) return defaultDisclaimer.text;
        }
        return "";
    }

    /**
     * Called when a new Eguide is fetched or saved. The Map members are updated and the observers
     * are also notified of the change.
     *
     * @param newEguide the updated version of the Eguide
     * @see EguideManager#addUpdateListener(EguideUpdateListener)
     * @see EguideManager#removeUpdateListener(EguideUpdateListener)
     */
    public void seteGuide(Eguide newEguide) {
        // Listeners are one-shot. The set is cleared after every notification, success or failure,
        // so observers must register again for each update.
        if (newEguide == null) {
            // A null Eguide leaves the current Eguide and maps untouched. If a listener throws,
            // later listeners are not notified and the set is not cleared.
            try {
                for (EguideUpdateListener eguideUpdateListener : eguideUpdateListeners) {
                    eguideUpdateListener.onEguideUpdateFailed();
                }
                eguideUpdateListeners.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The maps are replaced before listeners run, so they already see the new Sections and
            // Assets.
            Eguide oldEguide = this.eGuide;
            this.eGuide = newEguide;
            this.allSections = eGuide.getSectionMap();
            this.allAssets = eGuide.getAssetMap();
            for (EguideUpdateListener eguideUpdateListener : eguideUpdateListeners) {
                eguideUpdateListener.onEguideUpdated(newEguide, oldEguide);
            }
            eguideUpdateListeners.clear();
        }
    }

    /**
     * Returns the list of information sections from the current Eguide instance
     * (Note: these are not the top-level Sections)
     *
     * @return a list of {@link com.dorlezo.medicapp.models.Section}s
     */
    public List<Section> getInfoSections() {
        // Requires an Eguide to be loaded, unlike getEguideSections, which returns null.
        return eGuide.information;
    }

    /**
     * Loads the Eguide into the application from the cache file named after the application's
     * eguide slug, falling back to the bundled asset if the cache file is missing
     *
     * @param medicApplication a reference to the Application which gives it the contexts it needs to
     *                         load from a file
     */
    public void getEguideFromFile(MedicApplication medicApplication) {
        try {
            // A cached Eguide is used as loaded. Colour propagation, parsing, saving and image
            // caching only run on the asset fallback below.
            eGuide = JSONParser.get(medicApplication)
                    .loadContentFromFile(Eguide.class, medicApplication.getEguideSlug(), JSONParser.EGUIDE);
            onEguideLoaded();
        } catch (FileNotFoundException e) {
            Log.d("Eguide loader", "Cache file not present. Loading eguide from assets");
            try {
                String assetname = String.format("%s.json", medicApplication.getEguideSlug());
                InputStream inputStream = medicApplication.getAssets().open(assetname);
                Reader reader = new InputStreamReader(inputStream);
                eGuide = MedicApplication.getGson().fromJson(reader, Eguide.class);
                inputStream.close();
                onEguideLoaded();
                // Listeners are told the Eguide is loaded before its content is processed and
                // cached.
                setupEguideContent(e, medicApplication);
            } catch (IOException e1) {
                // The loaded listener must be set here, as this path calls it without a null
                // check.
                eguideLoadedListener.onEguideDownloadError();
            }
        }
    }

    private void setupEguideContent(IOException ioException, MedicApplication medicApplication) {
        // Colours are propagated and the section map rebuilt before parsing, because parseSections
        // reads each section's colour from allSections.
        propagateSectionColors();
        allSections = eGuide.getSectionMap();
        parseSections(medicApplication);
        // Saved under the Eguide's own slug, while the next launch reads the cache by the
        // application's eguide slug, so the two must match for the cache to be found.
        JSONParser.get(medicApplication).saveContentJSONFile(eGuide, eGuide.slug, JSONParser.EGUIDE);
        try {
            ImageCacher imageCacher = new ImageCacher(eGuide.getImageList(), medicApplication, false);
            imageCacher = imageCacher.cacheImages();
            // Missing images are only logged, and the update below still runs.
            if (!imageCacher.isSuccess()) {
                Log.w("ImageCacher", "Some images have not been cached");
            }
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        medicApplication.onDoUpdate();
    }

    void propagateSectionColors() {
        // Only top-level sections are visited, so the sections list must be non-null.
        for (Section section : eGuide.sections) {
            section.propagateSectionHeadingAndColors();
        }
    }

    void parseSections(Context context) {
        JsoupParser parser = new JsoupParser();
        parser.setPath(String.valueOf(context.getCacheDir()));
        for (Section section : allSections.values()) {
            // A fresh asset list per section keeps one section's assets out of the next.
            parser.createNewAssetList();
            parser.setContent(section.getColor(), section.name, section.text, section.slug);
            section.parseSection(parser);
        }
    }

    private void onEguideLoaded() {
        if (this.eguideLoadedListener != null) {
            this.eguideLoadedListener.onEguideLoaded();
        }
    }

    public interface EguideUpdateListener {

        void onEguideUpdated(Eguide newEguide, Eguide oldEguide);

        void onEguideUpdateFailed();
    }

    public interface EguideLoadedListener {
        void onEguideLoaded();

        void onEguideDownloadError();
    }

}
