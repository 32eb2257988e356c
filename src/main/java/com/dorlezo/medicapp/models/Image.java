/*
 * Serializable Gson model of one guide image; only slug and image are reachable outside the class,
 * and the other mapped fields are private with no accessors.
 */
package com.dorlezo.medicapp.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Image implements Serializable {

    @SerializedName("id")
    private int id;
    @SerializedName("order")
    private int order;
    @SerializedName("slug")
    public String slug;
    @SerializedName("image")
    public String image;
    @SerializedName("resource_uri")
    private String resource_uri;
    @SerializedName("uid")
    private String uid;
    @SerializedName("publish")
    private boolean publish;
}
