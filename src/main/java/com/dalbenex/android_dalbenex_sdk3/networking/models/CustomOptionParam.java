/*
 * Holds a position and a key and value string, each string stored as a Pair tagged with the
 * position it had when set. It is Parcelable: position, key and value are written and read back in
 * that same order.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.Pair;

public class CustomOptionParam implements Parcelable {

    private int position;
    private Pair<Integer, String> key;
    private Pair<Integer, String> value;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Pair<Integer, String> getKey() {
        return key;
    }

    /**
     * Uses the current position, so setPosition afterwards does not change existing pairs;
     * Example: position 2 and key size give Pair(2, size), still 2 after setPosition(5).
     */
    public void setKey(String key) {
        this.key = new Pair<>(position, key);
    }

    public Pair<Integer, String> getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = new Pair<>(position, value);
    }

    public CustomOptionParam(int position, String key, String value) {
        // Position is set first so both pairs take it.
        this.position = position;
        setKey(key);
        setValue(value);
    }

    /**
     * Reads in the exact order writeToParcel writes: int, key string, value string.
     */
    protected CustomOptionParam(Parcel in) {
        this.position = in.readInt();
        setKey(in.readString());
        setValue(in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(position);
        // Only the strings are written; the pairs are rebuilt from the position when read.
        dest.writeString(key.second);
        dest.writeString(value.second);
    }

    public static final Parcelable.Creator<CustomOptionParam> CREATOR = new Parcelable.Creator<CustomOptionParam>() {

        @Override
        public CustomOptionParam createFromParcel(Parcel source) {
            return new CustomOptionParam(source);
        }

        @Override
        public CustomOptionParam[] newArray(int size) {
            return new CustomOptionParam[size];
        }
    };

}
