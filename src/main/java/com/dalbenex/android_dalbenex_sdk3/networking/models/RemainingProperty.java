/*
 * Holds one triple of key, value and display value, which Gson fills from the names in Fields and
 * which RemovableFilter carries in a list. Its Parcelable methods write and read the three strings
 * in the same order, and CREATOR rebuilds instances from a Parcel, including when RemovableFilter
 * reads its list.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RemainingProperty extends BaseNetworkingModel implements Parcelable {

    @SerializedName(RemainingProperty.Fields.KEY)
    protected String mKey;

    @SerializedName(RemainingProperty.Fields.VALUE)
    protected String mValue;

    @SerializedName(RemainingProperty.Fields.DISPLAY_VALUE)
    protected String mDisplayValue;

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

    public String getDisplayValue() {
        return mDisplayValue;
    }

    public void setDisplayValue(String mDisplayValue) {
        this.mDisplayValue = mDisplayValue;
    }

    /**
     * Read back by position in the Parcel constructor, so both must keep key, value and display
     * value in this order; writeString stores null as a marker, so null fields survive.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mKey);
        dest.writeString(this.mValue);
        dest.writeString(this.mDisplayValue);
    }

    public RemainingProperty() {
    }

    protected RemainingProperty(Parcel in) {
        this.mKey = in.readString();
        this.mValue = in.readString();
        this.mDisplayValue = in.readString();
    }

    public static final Parcelable.Creator<RemainingProperty> CREATOR = new Parcelable.Creator<RemainingProperty>() {
        @Override
        public RemainingProperty createFromParcel(Parcel source) {
            return new RemainingProperty(source);
        }

        @Override
        public RemainingProperty[] newArray(int size) {
            return new RemainingProperty[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Protected, so these JSON names are visible only inside this package and to subclasses.
     */
    protected static class Fields {
        public static final String KEY = "Key";
        public static final String VALUE = "Value";
        public static final String DISPLAY_VALUE = "DisplayValue";
    }
}
