package com.dorlezo.medicapp.models;

import com.google.gson.annotations.SerializedName;

/**
 * Server configuration for a guide: a version, a URL, and a disclaimer link with its modification
 * time, plus a status code field.
 */
public class EguideConfig {

    public int statusCode;

    @SerializedName("version_number")
    public String version_number;
    @SerializedName("url")
    public String url;
    @SerializedName("disclaimer_link")
    public String disclaimer_link;
    @SerializedName("disclaimer_modified")
    public String disclaimer_modified;

    public boolean statusCodeOk() {
        // Only 200 counts as OK; any other code, including other 2xx codes, returns false.
        return statusCode == 200;
    }

}
