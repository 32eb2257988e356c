/*
 * Serializable Gson model of an institution and its guides, with lookup of a guide by position.
 */
package com.dorlezo.medicapp.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Institution implements Serializable {

    @SerializedName("name")
    public String name;
    @SerializedName("slug")
    public String slug;
    @SerializedName("eguides")
    public List<Eguide> eguides;
    @SerializedName("resource_uri")
    public String resource_uri;


    public List<String> eguideNames() {
        // Names are added in list order, so index i here matches getEguide(i).
        List<String> names = new ArrayList<>(eguides.size());
        for (Eguide i : eguides) {
            names.add(i.name);
        }
        return names;
    }

    public String getName() {
        return name;
    }

    public Eguide getEguide(int childPosition) {
        // Throws IndexOutOfBoundsException when childPosition lies outside the eguides list.
        return eguides.get(childPosition);
    }

    public String getSlug() {
        return slug;
    }
}
