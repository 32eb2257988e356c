/*
 * Asset subclass for a disclaimer that adds Gson-mapped platform, text and modified fields to the
 * shared asset data.
 */
package com.dorlezo.medicapp.models;

import com.google.gson.annotations.SerializedName;

public class Disclaimer extends Asset {

    @SerializedName("platform")
    public Platform platform;
    @SerializedName("text")
    public String text;
    @SerializedName("modified")
    public String modified;

    public Disclaimer() {
    }

    public Disclaimer(String slug, String name, int id, String color, String content, String keywords, String heading, Platform platform, String text, String modified) {
        // Disclaimers are always recorded with ASSET_TYPE_NONE in isAsset.
        super(slug, name, id, color, content, keywords, heading, ASSET_TYPE_NONE);
        this.platform = platform;
        this.text = text;
        this.modified = modified;
    }
}
