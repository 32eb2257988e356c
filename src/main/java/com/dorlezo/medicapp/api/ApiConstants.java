/*
 * Builds the server URLs the app calls, all rooted at WEBSITE_URL. Fixed paths are joined into
 * static strings once, at class initialisation. The helper methods then append a platform, an
 * eguide or institution-group slug, and, for the eguide version check, an encoded query string.
 */
package com.dorlezo.medicapp.api;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class ApiConstants {
    /**
     * The system property is read once, when the class loads. Setting it later changes neither
     * this value nor the URLs concatenated from it below.
     */
    public static final String WEBSITE_URL = System.getProperty("medicapp.server", "https://guides-server.example");
    private static final String EGUIDE_CURRENT_VERSION = "/get_eguide_current_version_json";
    private static final String APP_CURRENT_VERSION = "/get_current_app_version_json";
    public static final String API_SIMPLE_EGUIDE = "/api/eguidesimple/";
    public static final String API_INSTITUTION_GROUP = "/api/institution-group/";
    public static final String FORMAT_JSON_SLUG = "?format=json&slug=";
    public static final String EGUIDE_CURRENT_VERSION_URL = WEBSITE_URL + EGUIDE_CURRENT_VERSION;
    public static final String APP_CURRENT_VERSION_URL = WEBSITE_URL + APP_CURRENT_VERSION;
    public static final String INSTITUTION_GROUP_URL = WEBSITE_URL + API_INSTITUTION_GROUP + FORMAT_JSON_SLUG;
    public static final String APP_SIMPLE_EGUIDE = WEBSITE_URL + API_SIMPLE_EGUIDE + FORMAT_JSON_SLUG;
    public static final String PLATFORM = "android";
    /**
     * Not final. The methods here and the APK file name in ApkInstaller read it at each call, so
     * reassigning it changes their results.
     */
    public static String EGUIDE_SLUG = "obstetrics-and-gynaecology";
    public static final String PLATFORM_SLUG_ANDROID = "?platform_slug=android&";
    public static final String INSTITUTION_GROUP_VERSION = "/get_current_institution_group_app_version_json";
    public static final String APP_CURRENT_INSTITUTION_VERSION = WEBSITE_URL + INSTITUTION_GROUP_VERSION;
    public static final String DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    public static final DateFormat DATETIME_FORMATTER = new SimpleDateFormat(DATETIME_FORMAT, Locale.ENGLISH);

    public static String getEguideCurrentVersionJson(List<NameValuePair> params, String eguide_slug) {
        // Joins the pairs as name=value separated by '&', percent-encoded in UTF-8. For example,
        // username a and password b give "username=a&password=b".
        String paramString = URLEncodedUtils.format(params, "utf-8");
        String Slug;
        // A null or empty slug falls back to EGUIDE_SLUG.
        if (TextUtils.isEmpty(eguide_slug))
            Slug = EGUIDE_SLUG;
        else
            Slug = eguide_slug;
        // With the default slug and the pair above, the result is EGUIDE_CURRENT_VERSION_URL +
        // "/obstetrics-and-gynaecology/?platform_slug=android&username=a&password=b".
        return String.format(Locale.getDefault(), "%s/%s/%s%s", EGUIDE_CURRENT_VERSION_URL, Slug, PLATFORM_SLUG_ANDROID, paramString);
    }


    public static String getAppVersion() {
        // Yields APP_CURRENT_VERSION_URL + "/android/obstetrics-and-gynaecology/" with the default
        // slug, ending in a slash.
        return String.format(Locale.getDefault(), "%s/%s/%s/", APP_CURRENT_VERSION_URL, PLATFORM, EGUIDE_SLUG);
    }

    public static String getInstitutionGroupAppVersion(String Slug) {
        return String.format(Locale.getDefault(), "%s/%s/%s/", APP_CURRENT_INSTITUTION_VERSION, PLATFORM, Slug);
    }

    public static String getInstitutionGroupUrl(String Slug) {
        // The slug is appended as given, without encoding, after "?format=json&slug=".
        return INSTITUTION_GROUP_URL + Slug;
    }

    public static String getSimpleEguide(String Slug) {

        return APP_SIMPLE_EGUIDE + Slug;
    }
}
