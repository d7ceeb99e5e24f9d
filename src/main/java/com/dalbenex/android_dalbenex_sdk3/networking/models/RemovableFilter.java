/*
 * Describes one filter entry with a key, a value, a display key, a display value, an href string
 * and a list of RemainingProperty objects, filled by Gson from the names in Fields. The Parcelable
 * methods copy the five strings and then the list in a fixed order, handing each list element to
 * the writeToParcel and CREATOR of RemainingProperty. The accessors are plain field reads and
 * writes with no checks.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RemovableFilter extends BaseNetworkingModel implements Parcelable {
    @SerializedName(RemovableFilter.Fields.KEY)
    protected String mKey;

    @SerializedName(RemovableFilter.Fields.VALUE)
    protected String mValue;

    @SerializedName(RemovableFilter.Fields.DISPLAY_KEY)
    protected String mDisplayKey;

    @SerializedName(RemovableFilter.Fields.DISPLAY_VALUE)
    protected String mDisplayValue;

    @SerializedName(RemovableFilter.Fields.HREF)
    protected String mHref;

    /**
     * Null when the JSON has no RemainingProperties key; an empty JSON array gives an empty list
     * instead.
     */
    @SerializedName(RemovableFilter.Fields.REMAINING_PROPERTIES)
    protected List<RemainingProperty> mRemainingProperties;

    public String getKey() {
        return mKey;
    }

    public void setKey(String mKey) {
        this.mKey = mKey;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String mValue) {
        this.mValue = mValue;
    }

    public String getDisplayKey() {
        return mDisplayKey;
    }

    public void setDisplayKey(String mDisplayKey) {
        this.mDisplayKey = mDisplayKey;
    }

    public String getDisplayValue() {
        return mDisplayValue;
    }

    public void setDisplayValue(String mDisplayValue) {
        this.mDisplayValue = mDisplayValue;
    }

    public String getHref() {
        return mHref;
    }

    public void setHref(String mHref) {
        this.mHref = mHref;
    }

    public List<RemainingProperty> getRemainingProperties() {
        return mRemainingProperties;
    }

    public void setRemainingProperties(List<RemainingProperty> mRemainingProperties) {
        this.mRemainingProperties = mRemainingProperties;
    }

    /**
     * The constructor reads in exactly this order, so a new field must be added at the same
     * position in both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mKey);
        dest.writeString(this.mValue);
        dest.writeString(this.mDisplayKey);
        dest.writeString(this.mDisplayValue);
        dest.writeString(this.mHref);
        // A null list is written as a -1 count and comes back from createTypedArrayList as null,
        // so null and empty stay distinct after parceling.
        dest.writeTypedList(this.mRemainingProperties);
    }

    public RemovableFilter() {
    }

    protected RemovableFilter(Parcel in) {
        this.mKey = in.readString();
        this.mValue = in.readString();
        this.mDisplayKey = in.readString();
        this.mDisplayValue = in.readString();
        this.mHref = in.readString();
        // RemainingProperty.CREATOR must match the element type written above, or the elements
        // would be decoded with the wrong layout.
        this.mRemainingProperties = in.createTypedArrayList(RemainingProperty.CREATOR);
    }

    public static final Parcelable.Creator<RemovableFilter> CREATOR = new Parcelable.Creator<RemovableFilter>() {
        @Override
        public RemovableFilter createFromParcel(Parcel source) {
            return new RemovableFilter(source);
        }

        @Override
        public RemovableFilter[] newArray(int size) {
            return new RemovableFilter[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Protected constants; the Key, Value and DisplayValue names match those in
     * RemainingProperty.Fields.
     */
    protected static class Fields {
        public static final String KEY = "Key";
        public static final String VALUE = "Value";
        public static final String DISPLAY_KEY = "DisplayKey";
        public static final String DISPLAY_VALUE = "DisplayValue";
        public static final String HREF = "Href";
        public static final String REMAINING_PROPERTIES = "RemainingProperties";
    }
}
