/*
 * Application object that, at process start, sets up crash reporting, preferences, the image
 * loader and push notifications, and hands out shared services created on first request: the
 * eguide manager, account manager, database helper and analytics manager. Most eguide methods
 * forward to the one EguideManager instance, so every screen sees the same loaded guide, sections
 * and listeners. The push tag set follows ApiConstants.EGUIDE_SLUG and is re-sent whenever
 * setEguideSlug changes that slug. Connectivity helpers report whether any network is active and
 * whether it is fast enough for content updates.
 */
package com.dorlezo.medicapp;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.getsentry.raven.android.Raven;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorlezo.medicapp.account.AccountManager;
import com.dorlezo.medicapp.analytics.AnalyticsManager;
import com.dorlezo.medicapp.analytics.IAnalyticsManager;
import com.dorlezo.medicapp.api.ApiConstants;
import com.dorlezo.medicapp.db.AppPreferences;
import com.dorlezo.medicapp.db.DatabaseHelper;
import com.dorlezo.medicapp.eguide.EguideManager;
import com.dorlezo.medicapp.models.Asset;
import com.dorlezo.medicapp.models.Eguide;
import com.dorlezo.medicapp.models.Institution;
import com.dorlezo.medicapp.models.Section;
import com.dorlezo.medicapp.parsers.JSONParser;
import com.dorlezo.medicapp.push_notifications.ExpandablePushNotificationFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MedicApplication extends Application {
    public static final String PLATFORM_NAME = "android";
    public static final boolean AUTO_UPDATE_CONTENT = true;
    /**
     * Created when the class loads; the builder branch in getGson runs only if this field has been
     * set to null.
     */
    private static Gson gson = new Gson();
    public Institution institution;
    public AppPreferences preferences;
    private DatabaseHelper databaseHelper = null;
    /**
     * Package-private and created on first use by getEguideManager, so code should go through the
     * getter rather than read this field directly.
     */
    EguideManager eguideManager = null;
    private IAnalyticsManager analyticsManager = null;
    private AccountManager accountManager;

    public static Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder()
                    .create();
        }
        return gson;
    }

    public EguideManager getEguideManager() {
        if (eguideManager == null) {
            eguideManager = new EguideManager();
        }
        return eguideManager;
    }

    public AccountManager getAccountManager() {
        if (accountManager == null) {
            accountManager = new AccountManager(this);
        }
        return accountManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        loadAppConfig();
        initSentry();
        preferences = new AppPreferences(getApplicationContext());
        // By default every image is cached both in memory and on disk, and loading uses five
        // threads.
        DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisc(true).build();
        ImageLoaderConfiguration imageLoaderConfiguration =
                new ImageLoaderConfiguration.Builder(getApplicationContext())
                        .threadPoolSize(5).defaultDisplayImageOptions(
                        imageOptions).build();
        // The image loader must be initialised here, before any activity asks it to display an
        // image.
        ImageLoader.getInstance().init(imageLoaderConfiguration);
        initPushNotifications();
    }

    private void initSentry() {
        Raven.init(this, getString(R.string.dsn_sentry));
    }

    protected void initPushNotifications() {
        AirshipConfigOptions options = AirshipConfigOptions.loadDefaultOptions(getApplicationContext());
        // Forces production mode whatever the defaults file says, so the production app
        // credentials are the ones used.
        options.inProduction = true;
        // takeOff must come before any UAirship.shared() call below.
        UAirship.takeOff(this, options);
        UAirship.shared().getPushManager()
                .setUserNotificationsEnabled(true);
        UAirship.shared().getPushManager().setNotificationFactory(new ExpandablePushNotificationFactory(getApplicationContext()));
        updateUrbanairshipTags();
        String channelId = UAirship.shared().getPushManager().getChannelId();
        Log.i("Urbanairship", "Urbanairship channel id (APID): " + channelId);
    }

    /**
     * The tag set is replaced as a whole, so an empty slug sends an empty set and clears any
     * earlier guide tag.
     */
    public void updateUrbanairshipTags() {
        Set<String> tags = new HashSet<>();
        if (!TextUtils.isEmpty(ApiConstants.EGUIDE_SLUG)) {
            tags.add(ApiConstants.EGUIDE_SLUG);
        }

        UAirship.shared().getPushManager().setTags(tags);
        Log.i(MedicApplication.class.getSimpleName(), "Registered tags: " + tags.toString());
    }

    public DatabaseHelper getDatabaseHelper() {
        if (databaseHelper == null) {
            databaseHelper =
                    new DatabaseHelper(getApplicationContext());
        }
        return databaseHelper;
    }

    public void addUpdateListener(EguideManager.EguideUpdateListener eguideUpdateListener) {
        getEguideManager().addUpdateListener(eguideUpdateListener);
    }

    public void removeUpdateListener(EguideManager.EguideUpdateListener eguideUpdateListener) {
        getEguideManager().removeUpdateListener(eguideUpdateListener);
    }

    public void addEguideLoadedListener(EguideManager.EguideLoadedListener eguideLoadedListener) {
        getEguideManager().addEguideLoadedListener(eguideLoadedListener);
    }

    /**
     * Takes no argument and is delegated to the manager, which decides which listener is cleared.
     */
    public void removeEguideLoadedListener() {
        getEguideManager().removeEguideLoadedListener();
    }

    void loadAppConfig() {
        Log.d("Config loaded", "App config loaded for " + ApiConstants.EGUIDE_SLUG);
    }

    public void setEguideSlug(String slug) {
        // The slug is stored in a shared static field, then the push tags are re-sent so
        // notifications target the new guide.
        ApiConstants.EGUIDE_SLUG = slug;
        updateUrbanairshipTags();
    }

    public Section getSectionFromList(String slug) {
        return getEguideManager().getSectionFromList(slug);
    }

    public JSONParser getJsonParser() {
        return JSONParser.get(getApplicationContext());
    }

    public Asset getAssetFromList(String slug) {
        return getEguideManager().getAssetFromList(slug);
    }

    public void setSection(Section section) {
        getEguideManager().setSection(section);
    }

    public Section getSection() {
        return getEguideManager().getSection();
    }

    @Deprecated
    public String getFromEguide(int heading) {
        return getEguideManager().getFromEguide(heading);
    }

    /**
     * Copies the loaded eguide's version number and changelog into preferences, stamps the update
     * times and clears the in-progress flag; it needs geteGuide() to be non-null.
     */
    public void onDoUpdate() {
        Eguide eguide = geteGuide();
        setDocVersion(String.valueOf(eguide.version_number));
        preferences.setChangelog(eguide.changelog);
        preferences.setDocUrl(eguide.changelog);
        preferences.setDocUpdateTime();
        preferences.setLastUpdateCheck();
        getEguideManager().setIsUpdateInProgress(false);
    }

    public List<Section> getEguideSections() {
        return getEguideManager().getEguideSections();
    }

    public void setCurrentEguide(Eguide currentEguide) {
        // A null eguide is ignored and the stored slug and name stay as they were.
        if (currentEguide != null) {
            preferences.setCurrentEguideSlug(currentEguide.slug);
            preferences.setCurrentEguideName(currentEguide.name);
        }
    }

    public String getEguideSlug() {
        // Fallback order: the loaded eguide's slug, then the stored preference, then
        // ApiConstants.EGUIDE_SLUG when reading the preference throws or returns an empty value;
        // for example, with no loaded guide and an empty stored value, the constant is returned.
        String slug;
        Eguide eGuide = geteGuide();
        if (eGuide != null) {
            slug = eGuide.slug;
        } else {
            try {
                slug = preferences.getCurrentEguide();
            } catch (Exception e) {
                e.printStackTrace();
                slug = ApiConstants.EGUIDE_SLUG;
            }
            if (TextUtils.isEmpty(slug)) {
                slug = ApiConstants.EGUIDE_SLUG;
            }
        }
        return slug;
    }

    public boolean hasEguide() {
        return getEguideManager().hasEguide();
    }

    public String getDocVersion() {
        return preferences.getDocVersion();
    }

    public String getDisclaimerByPlatform() {
        return getEguideManager().getDisclaimerByPlatform();
    }

    public void seteGuide(Eguide eGuide) {
        getEguideManager().seteGuide(eGuide);
    }

    public NetworkInfo getCurrentNetworkInfo() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }

    // Slow mobile networks are not considered good enough for content updates.
    public boolean isNetworkUpdateWorthy() {
        boolean goodEnough = true;
        NetworkInfo networkInfo = getCurrentNetworkInfo();

        // No active network at all counts as not worth updating.
        if (networkInfo == null) {
            return false;
        }

        if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Only the GPRS, EDGE, CDMA and 1xRTT subtypes fail the check; for example, Wi-Fi
            // returns true, EDGE returns false and any other mobile subtype returns true.
            switch (networkInfo.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    goodEnough = false;
            }
        }

        return goodEnough;
    }


    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A connection that is still being set up already counts as online here.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public Eguide geteGuide() {
        return getEguideManager().geteGuide();
    }

    void setDocVersion(String versionID) {
        preferences.setDocVersion(versionID);
    }

    public List<Section> getInfoSections() {
        return getEguideManager().getInfoSections();
    }

    public void getEguideFromFile() {
        // Passes the application as the context the manager uses to load the eguide from a file.
        getEguideManager().getEguideFromFile(this);
    }

    public IAnalyticsManager getAnalyticsManager() {
        // Created with the application context on first call and reused after that.
        if (analyticsManager == null) {
            analyticsManager = new AnalyticsManager(getApplicationContext());
        }
        return analyticsManager;
    }
}
