/*
 * Wraps one private SharedPreferences file with typed getters and setters for app-wide settings:
 * document versions, per-slug version and terms keys, text size, update timestamps, the current
 * eguide and institution, a slow-network flag and an analytics tracking code. Each getter returns
 * a default when its key is absent, usually an empty string, 0 or false. Per-slug keys are built
 * by joining strings, so the getter and setter must be given the same slug. setDocVersion(slug,
 * ...) saves with commit(), which writes at once; the other setters use apply(), which writes in
 * the background.
 */
package com.dorlezo.medicapp.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dorlezo.medicapp.R;

public class AppPreferences {
    public static final String EGUIDE_NAME = "com.dorlezo.medicapp.eguide_name";
    public static final String TRACKING_CODE = "com.dorlezo.medicapp.ga_tracking_code";
    public static final String PREFRERENCE_NAME = "prefrerences";

    public static final String INSTITUTION_NAME = "com.dorlezo.medicapp.institution_name";
    public static final String PREF_DOC_CHECK = "last_doc_check";
    public static final String PREF_TEXT_SIZE = "text_size";
    public static final String PREF_CURRENT_VERSION = "current_version";
    public static final String PREF_CURRENT_DOC = "current_doc";
    public static final String PREF_DOC_UPDATE_TIME = "last_doc_update";
    public static final String PREF_CURRENT_CHANGELOG = "current_changelog";
    public static final String PREF_EGUIDE = "eguide";
    public static String TERMS_AND_CONDITIONS = "terms_and_conditions";
    public static final String APP_OUT_OF_DATE = "is_out_of_date";

    private final SharedPreferences sharedPreferences;
    public static final String WALKTHROUGH_DONE = "walkthrough";
    public static final String PREF_SLOW_NETWORK_NOTIFIED = "slow-network-warned";

    public Context context;

    public AppPreferences(Context context) {
        // Only the application context is kept, so an activity passed in is not held by this
        // object.
        this.context = context.getApplicationContext();
        sharedPreferences = context.getSharedPreferences(PREFRERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Reads the key without a slug, which is separate from every per-slug version key below.
     */
    public String getDocVersion() {
        return sharedPreferences.getString(PREF_CURRENT_VERSION, "");
    }

    public String getDocVersion(String slug) {
        // The key joins the prefix, an underscore and the slug, e.g. slug "cardio" reads
        // "current_version_cardio".
        return sharedPreferences.getString(PREF_CURRENT_VERSION + "_" + slug, "");
    }

    public void setDocVersion(String slug, String versionID) {
        sharedPreferences.edit().putString(PREF_CURRENT_VERSION + "_" + slug, versionID).commit();
    }

    public String getTermsVersion(String slug) {
        // Here the slug comes first, with no separator, e.g. "cardio" gives the key
        // "cardioterms_and_conditions".
        return sharedPreferences.getString(slug + TERMS_AND_CONDITIONS, "");
    }

    public void putTermsVersion(String slug, String versionID) {
        sharedPreferences.edit().putString(slug + TERMS_AND_CONDITIONS, versionID).apply();
    }

    public void setAppOutOfDate(Boolean isOutOfDate) {
        sharedPreferences.edit().putBoolean(APP_OUT_OF_DATE, isOutOfDate).apply();
    }

    public boolean isAppOutOfDate() {
        return sharedPreferences.getBoolean(APP_OUT_OF_DATE, false);
    }

    public void setDocVersion(String versionID) {
        sharedPreferences.edit().putString(PREF_CURRENT_VERSION, versionID).apply();
    }

    public void setDocUrl(String docUrl) {
        sharedPreferences.edit().putString(PREF_CURRENT_DOC, docUrl).apply();
    }

    public void setTextSize(int size) {
        sharedPreferences.edit().putInt(PREF_TEXT_SIZE, size).apply();
    }

    public int getTextSize() {
        // Returns 17 until setTextSize has been called.
        return sharedPreferences.getInt(PREF_TEXT_SIZE, 17);
    }

    public void setChangelog(String changelog) {
        sharedPreferences.edit().putString(PREF_CURRENT_CHANGELOG, changelog).apply();
    }

    public void setCurrentEguideSlug(String eGuide) {
        sharedPreferences.edit().putString(PREF_EGUIDE, eGuide).apply();
    }

    public String getCurrentEguide() {
        return sharedPreferences.getString(PREF_EGUIDE, "");
    }

    public void setDocUpdateTime() {
        // Stores wall-clock milliseconds. getDocUpdateTime and getLastUpdateCheck return 0 when
        // nothing has been stored, so 0 means "never".
        sharedPreferences.edit().putLong(PREF_DOC_UPDATE_TIME, System.currentTimeMillis()).apply();
    }

    public long getDocUpdateTime() {
        return sharedPreferences.getLong(PREF_DOC_UPDATE_TIME, 0L);
    }

    public void setLastUpdateCheck() {
        sharedPreferences.edit().putLong(PREF_DOC_CHECK, System.currentTimeMillis()).apply();
    }

    public long getLastUpdateCheck() {
        return sharedPreferences.getLong(PREF_DOC_CHECK, 0L);
    }

    public boolean isUserNotifiedOfSlowNetwork() {
        return sharedPreferences.getBoolean(PREF_SLOW_NETWORK_NOTIFIED, false);
    }

    public void setNotifiedOfSlowNetwork() {
        sharedPreferences.edit().putBoolean(PREF_SLOW_NETWORK_NOTIFIED, true).apply();
    }

    public void clearNotifiedOfSlowNetwork() {
        // Removing the key, rather than storing false, makes isUserNotifiedOfSlowNetwork fall back
        // to its false default.
        sharedPreferences.edit().remove(PREF_SLOW_NETWORK_NOTIFIED).apply();
    }

    public void setInstitutionName(String institutionName) {
        sharedPreferences.edit().putString(INSTITUTION_NAME, institutionName).apply();
    }

    public String getInstitutionName() {
        return sharedPreferences.getString(INSTITUTION_NAME, "");
    }

    public void setCurrentEguideName(String currentEguideName) {
        sharedPreferences.edit().putString(EGUIDE_NAME, currentEguideName).apply();
    }

    public String getEguideName() {
        return sharedPreferences.getString(EGUIDE_NAME, "");
    }

    public String getTrackingId() {
        String trackingCode;
        try {
            // A stored code wins. Otherwise the analytics_key string resource is the default. The
            // resource is read on every call, and if that read throws, the default becomes an
            // empty string.
            trackingCode = sharedPreferences.getString(TRACKING_CODE, context.getResources().getString(R.string.analytics_key));
        } catch (Exception e) {
            trackingCode = sharedPreferences.getString(TRACKING_CODE, "");
        }
        return trackingCode;
    }

    public void setTrackingId(String trackingCoded) {
        // TextUtils.isEmpty is true for both null and "". In either case the resource key is
        // stored, so a stored empty code never replaces it.
        if (!TextUtils.isEmpty(trackingCoded)) {
            sharedPreferences.edit().putString(TRACKING_CODE, trackingCoded).apply();
        } else {
            sharedPreferences.edit().putString(TRACKING_CODE, context.getResources().getString(R.string.analytics_key)).apply();
        }
    }

    /**
     * Gives callers the underlying preferences for keys this class does not wrap.
     */
    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }
}
