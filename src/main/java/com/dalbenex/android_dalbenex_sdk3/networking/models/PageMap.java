/*
 * Carries a titled page built from a list of PageSection objects plus a tracking string, filled by
 * Gson using the names in Fields and passed between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the three fields in the same order (title,
 * sections, trackingData), because a Parcel is read back by position.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PageMap extends BaseNetworkingModel implements Parcelable {
    @SerializedName(PageMap.Fields.TITLE)
    protected String title;

    @SerializedName(PageMap.Fields.SECTIONS)
    protected List<PageSection> sections;

    @SerializedName(Fields.TRACKING_DATA)
    protected String trackingData;

    public String getTrackingData() {
        return trackingData;
    }
    public void setTrackingData(String trackingData) {
        this.trackingData = trackingData;
    }

    public List<PageSection> getSections() {
        return sections;
    }

    public void setSections(List<PageSection> sections) {
        this.sections = sections;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public PageMap() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        // writeTypedList stores a null list as a -1 count, so createTypedArrayList in the Parcel
        // constructor returns null again; each section is written by PageSection.writeToParcel.
        dest.writeTypedList(this.sections);
        dest.writeString(this.trackingData);
    }

    protected PageMap(Parcel in) {
        this.title = in.readString();
        this.sections = in.createTypedArrayList(PageSection.CREATOR);
        this.trackingData = in.readString();
    }

    public static final Parcelable.Creator<PageMap> CREATOR = new Parcelable.Creator<PageMap>() {
        @Override
        public PageMap createFromParcel(Parcel source) {
            return new PageMap(source);
        }

        @Override
        public PageMap[] newArray(int size) {
            return new PageMap[size];
        }
    };

    /**
     * Public, so other classes can refer to the same JSON names Gson uses for these fields.
     */
    public static class Fields {
        public static final String TITLE = "Title";
        public static final String TRACKING_DATA = "TrackingData";
        public static final String SECTIONS = "Sections";
    }
}
