/*
 * One selectable value of a custom option, linked to it by customOptionId and able to travel
 * through a Parcel with its three fields.
 */
package com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels;

import android.os.Parcel;
import android.os.Parcelable;

public class CustomValue extends DalbenexPersistentModel implements Parcelable {
    private long customOptionId;
    private String value;
    private String displayName;

    /**
     * value starts as the empty string rather than null, and customOptionId stays 0 until it is
     * set.
     */
    public CustomValue(String displayName){
        this.displayName = displayName;
        this.value = "";
    }

    public long getCustomOptionId() {
        return customOptionId;
    }

    public void setCustomOptionId(long customOptionId) {
        this.customOptionId = customOptionId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }


    public static final Creator<CustomValue> CREATOR = new Creator<CustomValue>() {
        @Override
        public CustomValue createFromParcel(Parcel in) {
            return new CustomValue(in);
        }

        @Override
        public CustomValue[] newArray(int size) {
            return new CustomValue[size];
        }
    };

    /**
     * Leaves every field null or 0, unlike the displayName constructor, which sets value to the
     * empty string.
     */
    public CustomValue() {
        // Required by SugarORM
    }

    /**
     * Reads customOptionId, value and displayName in the same order that writeToParcel writes
     * them. The row id and dalbenexId are not carried.
     */
    protected CustomValue(Parcel in) {
        customOptionId = in.readLong();
        value = in.readString();
        displayName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(customOptionId);
        dest.writeString(value);
        dest.writeString(displayName);
    }
}
