/*
 * Serializable, Gson-mapped record for a named, coloured piece of guide content identified by its
 * slug. The colour accessors fall back to "#555555" when no colour is set. getSectionObj copies
 * the record into a new Section, and addAssetToMap merges records that share a slug so that one
 * entry per slug remains.
 */
package com.dorlezo.medicapp.models;

import android.graphics.Color;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

public class Asset implements Serializable {

    /**
     * These values are stored in isAsset; the Disclaimer and Section constructors both pass
     * ASSET_TYPE_NONE.
     */
    public static final int ASSET_TYPE_NONE = 0;
    public static final int ASSET_TYPE_TABLE = 1;
    public static final int ASSET_TYPE_IMAGE = 2;

    @SerializedName("slug")
    public String slug;
    @SerializedName("name")
    public String name;
    @SerializedName("id")
    public int id;
    @SerializedName("color")
    private String color;
    @SerializedName("content")
    public String content;

    public String keywords;
    public String heading;
    public int isAsset;

    public Asset() {
    }

    public Asset(String slug, String name, int id, String color, String content, String keywords, String heading, int isAsset) {
        this.slug = slug;
        this.name = name;
        this.id = id;
        this.color = color;
        this.content = content;
        this.keywords = keywords;
        this.heading = heading;
        this.isAsset = isAsset;
    }

    public String getColor() {
        return (!TextUtils.isEmpty(color)) ? color : "#555555";
    }

    public int getColorInt() {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        return (!TextUtils.isEmpty(color)) ? Color.parseColor(color) : Color.parseColor("#555555");
    }

    public void setColor(String color) {
        this.color = color;
    }


    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Section getSectionObj() {
        Section section = new Section();
        section.content = content;
        // Content fills both content and text, so the new Section's text equals the asset body.
        section.text = content;
        section.name = name;
        section.heading = heading;
        section.isAsset = isAsset;
        // Passes the raw field, so an unset colour stays unset and the Section's getColor still
        // falls back to the default.
        section.setColor(color);
        section.slug = slug;
        return section;
    }

    void addAssetToMap(Map<String, Asset> assetMap) {
        //Adds this Asset to the asset map, merging keywords when the slug is already present.
        if (assetMap.containsKey(slug)) {
            Asset asset = assetMap.get(slug);
            // The first asset stored for a slug is kept, and later keywords are appended with no
            // separator; for example, "ab" then "cd" gives "abcd".
            asset.keywords += keywords;
        } else {
            assetMap.put(slug, this);
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
