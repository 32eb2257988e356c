/*
 * Gson pair of a child's content and its parent's header text.
 */
package com.dorlezo.medicapp.models;

import com.google.gson.annotations.SerializedName;

public class SectionItem {

    @SerializedName("child_content")
    public String child_content;
    @SerializedName("parent_header")
    public String parent_header;
}
