/*
 * Reduced guide record mapped by Gson that exposes the name, tracking id and access-request email
 * fields. Unlike Eguide's getters, these return the stored value as it is, so any of them may be
 * null.
 */
package com.dorlezo.medicapp.models;

import com.google.gson.annotations.SerializedName;

public class SimpleEguide {

    /**
     * Mapped by field name and has no getter here.
     */
    String beaumont;
    String name;
    @SerializedName("ga_tracking_id")
    String gaTrackingId;
    @SerializedName("access_request_email_address")
    String accessRequestEmailAddress;
    @SerializedName("access_request_email_subject")
    String accessRequestEmailSubject;
    @SerializedName("access_request_email_body")
    String accessRequestEmailBody;

    public String getAccessRequestEmailAddress() {
        return accessRequestEmailAddress;
    }

    public String getAccessRequestEmailBody() {
        return accessRequestEmailBody;
    }

    public String getAccessRequestEmailSubject() {
        return accessRequestEmailSubject;
    }

    public String getGaTrackingId() {
        return gaTrackingId;
    }

    public String getName() {
        return name;
    }
}
