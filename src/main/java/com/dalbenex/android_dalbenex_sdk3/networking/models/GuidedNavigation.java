/*
 * Carries two lists, sections and removable filters, which Gson fills by key and which Android can
 * pass between components as a Parcel. writeToParcel and the Parcel constructor must handle the
 * lists in the same order, because a Parcel holds values by position, not by name.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GuidedNavigation extends BaseNetworkingModel implements Parcelable {

    protected static class Fields {
        public static final String SECTIONS = "Sections";
        public static final String REMOVABLE_FILTERS = "RemovableFilters";
    }

    @SerializedName(Fields.SECTIONS)
    protected List<Section> sections;

    @SerializedName(Fields.REMOVABLE_FILTERS)
    protected List<RemovableFilter> removableFilters;

    public List<Section> getSections() {
        return sections;
    }

    public void setSections(List<Section> value) {
        sections = value;
    }

    public List<RemovableFilter> getRemovableFilters() {
        return removableFilters;
    }

    public void setRemovableFilters(List<RemovableFilter> value) {
        removableFilters = value;
    }

    public GuidedNavigation() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList stores a null list as a marker, so createTypedArrayList gives null back.
        // A non-null list is stored as its size followed by each element, written through that
        // element's own writeToParcel.
        dest.writeTypedList(this.sections);
        dest.writeTypedList(this.removableFilters);
    }

    protected GuidedNavigation(Parcel in) {
        // Reading sections before removableFilters matches the write order. Swapping the two reads
        // would decode each list with the other type's CREATOR.
        this.sections = in.createTypedArrayList(Section.CREATOR);
        this.removableFilters = in.createTypedArrayList(RemovableFilter.CREATOR);
    }

    public static final Creator<GuidedNavigation> CREATOR = new Creator<GuidedNavigation>() {
        @Override
        public GuidedNavigation createFromParcel(Parcel source) {
            return new GuidedNavigation(source);
        }

        @Override
        public GuidedNavigation[] newArray(int size) {
            return new GuidedNavigation[size];
        }
    };
}
