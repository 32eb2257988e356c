/*
 * Top-level Gson feed holding paging metadata and a list of institution groups; only the groups
 * are exposed.
 */
package com.dorlezo.medicapp.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InstitutionFeed {
    @SerializedName("meta")
    MetaObject meta;

    @SerializedName("objects")
    List<InstitutionGroup> objects;

    public List<InstitutionGroup> getObjects() {
        return objects;
    }
}
