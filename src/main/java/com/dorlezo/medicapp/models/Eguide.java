/*
 * Serializable model of one guide: its metadata, a tree of sections, a separate information list
 * and its disclaimers. The accessors flatten that tree. getSectionMap and getAssetMap walk
 * sections and then information, keying every node or asset by slug, while getImageList and the
 * count methods walk only sections. The counts are used to pre-size those collections. The email
 * and tracking getters turn null into an empty string.
 */
package com.dorlezo.medicapp.models;

import android.support.v4.util.ArrayMap;

import com.google.gson.annotations.SerializedName;
import com.dorlezo.medicapp.api.ApiConstants;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Eguide implements Serializable {

    @SerializedName("name")
    public String name;
    @SerializedName("created")
    public String created;
    @SerializedName("introduction")
    public String introduction;
    @SerializedName("terms_and_conditions")
    public String terms_and_conditions;
    @SerializedName("slug")
    public String slug;
    @SerializedName("changelog")
    public String changelog;
    @SerializedName("id")
    public int id;
    @SerializedName("sections")
    public List<Section> sections;
    /**
     * May be null; getAssetMap and getSectionMap skip it in that case.
     */
    public List<Section> information;
    public List<Disclaimer> disclaimers;
    @SerializedName("order")
    public int order;
    @SerializedName("version_number")
    public int version_number;
    @SerializedName("access_request_email_address")
    public String email_address;

    @SerializedName("access_request_email_body")
    private String email_body;
    @SerializedName("access_request_email_subject")
    private String email_subject;
    @SerializedName("ga_tracking_id")
    private String tracking_id;

    public String modified;

    private String iconset; // null implies "white"

    public Eguide() {
    }

    public Eguide(String name, String created, String introduction, String terms_and_conditions, String slug, String changelog, int id, List<Section> sections, List<Section> information, List<Disclaimer> disclaimers, int order, int version_number, String email_address, String email_body, String email_subject, String tracking_id) {
        this.name = name;
        this.created = created;
        this.introduction = introduction;
        this.terms_and_conditions = terms_and_conditions;
        this.slug = slug;
        this.changelog = changelog;
        this.id = id;
        this.sections = sections;
        this.information = information;
        this.disclaimers = disclaimers;
        this.order = order;
        this.version_number = version_number;
        this.email_address = email_address;
        this.email_body = email_body;
        this.email_subject = email_subject;
        this.tracking_id = tracking_id;
    }

    public String getTracking_id() {
        return (tracking_id != null) ? tracking_id : "";
    }

    public ArrayMap<String, Asset> getAssetMap() {
        // The capacity comes from counting assets under sections only, so it is a sizing hint; the
        // map still grows to hold assets under information.
        ArrayMap<String, Asset> allAssets = new ArrayMap<>(countAllAssets());
        // Sections are visited before information, and Asset.addAssetToMap keeps the first asset
        // for a slug, so a duplicate found later only adds its keywords to the earlier one.
        for (Section sec : sections) {
            sec.addAssetsToMap(allAssets);
        }
        if (information != null) {
            for (Section sec : information) {
                sec.addAssetsToMap(allAssets);
            }
        }
        return allAssets;
    }

    public List<Image> getImageList() {
        // Only sections are walked; images under information are not collected.
        List<Image> allImages = new ArrayList<>(countAllImages());
        for (Section sec : sections) {
            sec.getAllImages(allImages);
        }
        return allImages;
    }

    int countAllSections() {
        // Counts top-level sections plus all their descendants; for example, 2 sections with 3
        // subsections each and none deeper give 2 + 6 = 8.
        int sum = sections.size();
        for (Section sec : sections) {
            sum += sec.countAllSubsections();
        }
        return sum;
    }

    int countAllImages() {
        int sum = 0;
        for (Section sec : sections) {
            sum += sec.countAllImages();
        }
        return sum;
    }

    int countAllAssets() {
        int sum = 0;
        for (Section sec : sections) {
            sum += sec.countAllAssets();
        }
        return sum;
    }

    public ArrayMap<String, Section> getSectionMap() {
        int expectedNumSections = countAllSections();
        // Only top-level information entries are counted, so the capacity is an estimate when they
        // have subsections.
        if (information != null) expectedNumSections += information.size();
        ArrayMap<String, Section> allSections = new ArrayMap<>(expectedNumSections);
        for (Section sec : sections) {
            // Map.put overwrites, so when two sections share a slug the one visited last is kept,
            // and information entries are visited last of all.
            sec.addSectionsToMap(allSections);
        }
        if (information != null) {
            for (Section sec : information) {
                sec.addSectionsToMap(allSections);
            }
        }
        return allSections;
    }

    public String getEmail_address() {
        return (email_address == null) ? "" : email_address;
    }

    public String getEmail_body() {
        return (email_body == null) ? "" : email_body;
    }

    public String getEmail_subject() {
        return (email_subject == null) ? "" : email_subject;
    }

    public boolean hasTrackingId() {
        // Checks only for null, so an empty tracking id still counts as present, and
        // getTracking_id returns it unchanged.
        return tracking_id != null;
    }

    public String getModified() {
        return modified;
    }

    public Date getModifiedParse() throws ParseException {
        // Throws ParseException when the modified text does not match
        // ApiConstants.DATETIME_FORMATTER.
        return ApiConstants.DATETIME_FORMATTER.parse(getModified());
    }

    public String getIconset() {
        return iconset;
    }

    /**
     * White is the default when no iconset is set.
     * @return true if iconset is null or "white"
     */
    public boolean isWhiteIconset() {
        return iconset == null || iconset.equals("white");
    }
}
