package com.dorlezo.medicapp.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson fills both fields from the server JSON; a field missing from the JSON stays null.
 */
public class Version {

    @SerializedName("app_version_number")
    String app_version_number;
    @SerializedName("app_version_url")
    String app_version_url;

    public String get_app_version_number() {
        return app_version_number;
    }

    public String get_app_version_url() {
        return app_version_url;
    }

    // An APK is downloaded and installed by ApkInstaller; any other URL is a page to open.
    public boolean isApk() {
        // The match ignores case, so ".APK" counts too. A null URL is never an APK.
        return app_version_url != null && app_version_url.toLowerCase().endsWith(".apk");
    }
}
