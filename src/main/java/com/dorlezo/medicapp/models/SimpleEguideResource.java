/*
 * Wraps a Gson list of SimpleEguide objects and returns the first one, or null when the list is
 * null or empty.
 */
package com.dorlezo.medicapp.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SimpleEguideResource {

    @SerializedName("objects")
    public List<SimpleEguide> simpleEguides;

    public SimpleEguide getFirstSimpleEguides() {
        return (simpleEguides == null || simpleEguides.isEmpty()) ? null : simpleEguides.get(0);
    }
}
