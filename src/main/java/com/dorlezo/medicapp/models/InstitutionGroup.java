/*
 * Gson model of a named group, with a logo and a description, that holds a list of institutions.
 */
package com.dorlezo.medicapp.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class InstitutionGroup {

    @SerializedName("name")
    public String name;
    @SerializedName("slug")
    public String slug;
    @SerializedName("logo")
    public String logo;
    @SerializedName("description")
    public String description;
    @SerializedName("institutions")
    public List<Institution> institutions;

    public List<String> institutionNames() {
        // Sized to the group's institution count; names keep list order, so name index i matches
        // getInstitutions().get(i).
        List<String> names = new ArrayList<>(institutions.size());
        for (Institution i : institutions) {
            names.add(i.name);
        }
        return names;
    }

    public List<Institution> getInstitutions() {
        return institutions;
    }
}
