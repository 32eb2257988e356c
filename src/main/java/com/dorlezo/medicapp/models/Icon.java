/*
 * Holds one icon path, read by Gson from the JSON key icon and passed between components as a
 * Parcelable.
 */
package com.dorlezo.medicapp.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Icon implements Parcelable {

    // Path of the icon image on the content host.
    @SerializedName("icon")
    public String icon;

    public Icon() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.icon);
    }

    /**
     * Reads the single string in the order writeToParcel wrote it; a null path survives the round
     * trip.
     */
    protected Icon(Parcel in) {
        this.icon = in.readString();
    }

    public static final Parcelable.Creator<Icon> CREATOR = new Parcelable.Creator<Icon>() {
        @Override
        public Icon createFromParcel(Parcel source) {
            return new Icon(source);
        }

        @Override
        public Icon[] newArray(int size) {
            return new Icon[size];
        }
    };
}
