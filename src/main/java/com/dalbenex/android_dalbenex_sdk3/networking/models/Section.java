package com.dalbenex.android_dalbenex_sdk3.networking.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A named group of links, as found in guided navigation (filters) and in the departments browse
 * response. Parcelable, because GuidedNavigation parcels its sections.
 */
public class Section extends BaseNetworkingModel implements Parcelable {

    protected static class Fields {
        public static final String NAME = "Name";
        public static final String LINKS = "Links";
    }

    @SerializedName(Fields.NAME)
    protected String name;

    @SerializedName(Fields.LINKS)
    protected List<Link> links;

    public String getName() {
        return name;
    }

    public List<Link> getLinks() {
        return links;
    }

    public Section() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcel constructor reads in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeTypedList(this.links);
    }

    protected Section(Parcel in) {
        this.name = in.readString();
        this.links = in.createTypedArrayList(Link.CREATOR);
    }

    public static final Creator<Section> CREATOR = new Creator<Section>() {
        @Override
        public Section createFromParcel(Parcel source) {
            return new Section(source);
        }

        @Override
        public Section[] newArray(int size) {
            return new Section[size];
        }
    };
}
