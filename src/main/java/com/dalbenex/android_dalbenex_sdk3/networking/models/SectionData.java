/*
 * Holds one section entry of five strings that Gson reads from JSON under the key names in Fields.
 * The class also implements Parcelable, so an instance can be written into a Parcel and rebuilt
 * from it. writeToParcel and the Parcel constructor must handle the fields in the same order.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SectionData extends BaseNetworkingModel implements Parcelable
{
    /**
     * Gson leaves a field null when its JSON key is absent, and every getter returns that null
     * unchanged.
     */
    @SerializedName(Fields.KEY) protected String mKey;
    @SerializedName(Fields.VALUE) protected String mValue;
    @SerializedName(Fields.DISPLAYVALUE) protected String mDisplayValue;
    @SerializedName(Fields.LEAGUENAME) protected String mLeagueName;
    @SerializedName(Fields.LEAGUEID) protected String mLeagueId;

    public String getKey()
    {
        return mKey;
    }

    public void setKey(String mKey)
    {
        this.mKey = mKey;
    }

    public String getValue()
    {
        return mValue;
    }

    public void setValue(String mValue)
    {
        this.mValue = mValue;
    }

    public String getDisplayValue()
    {
        return mDisplayValue;
    }

    public void setDisplayValue(String mDisplayValue)
    {
        this.mDisplayValue = mDisplayValue;
    }

    public String getLeagueName()
    {
        return mLeagueName;
    }

    public void setLeagueName(String mLeagueName)
    {
        this.mLeagueName = mLeagueName;
    }

    public String getLeagueId()
    {
        return mLeagueId;
    }

    public void setLeagueId(String mLeagueId)
    {
        this.mLeagueId = mLeagueId;
    }


    /**
     * Simple implementations and plumbing below, Parcelable etc.
     */

    public SectionData() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The constructor at the Parcel side reads in this same order. Moving one line here
        // without moving it there shifts every later value, for example putting the value into
        // mKey.
        dest.writeString(this.mKey);
        dest.writeString(this.mValue);
        dest.writeString(this.mDisplayValue);
        dest.writeString(this.mLeagueName);
        dest.writeString(this.mLeagueId);
    }

    /**
     * Reads back in writeToParcel's order. A null written by writeString comes back as null from
     * readString.
     */
    protected SectionData(Parcel in) {
        this.mKey = in.readString();
        this.mValue = in.readString();
        this.mDisplayValue = in.readString();
        this.mLeagueName = in.readString();
        this.mLeagueId = in.readString();
    }

    /**
     * Android looks up this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<SectionData> CREATOR = new Parcelable.Creator<SectionData>() {
        @Override
        public SectionData createFromParcel(Parcel source) {
            return new SectionData(source);
        }

        @Override
        public SectionData[] newArray(int size) {
            return new SectionData[size];
        }
    };

    /**
     * These constants are the JSON key names. Changing a value changes which key Gson reads and
     * writes, and the field names stay as they are.
     */
    protected static class Fields
    {
        public static final String KEY = "Key";
        public static final String VALUE = "Value";
        public static final String DISPLAYVALUE = "DisplayValue";
        public static final String LEAGUENAME = "LeagueName";
        public static final String LEAGUEID = "LeagueId";
    }

}
