/*
 * Pairs a value string with a display name, which Gson reads from "Value" and "DisplayName". The
 * class is Parcelable so lists of these entries can be written inside MapiCustomOption's parcel.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MapiCustomValue extends BaseNetworkingModel implements android.os.Parcelable {
	protected static class Fields {
		public static final String VALUE = "Value";
		public static final String DISPLAYNAME = "DisplayName";
	}
	@SerializedName(Fields.VALUE)
	protected String value;
	@SerializedName(Fields.DISPLAYNAME)
	protected String displayName;

	public MapiCustomValue() {}

	/**
	 * Convenience constructor for building entries in code; both strings are stored as given,
	 * nulls included.
	 */
	public MapiCustomValue(String value, String displayName) {
		this.value = value;
		this.displayName = displayName;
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

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.value);
		dest.writeString(this.displayName);
	}

	protected MapiCustomValue(Parcel in) {
		this.value = in.readString();
		this.displayName = in.readString();
	}

	public static final Parcelable.Creator<MapiCustomValue> CREATOR = new Parcelable.Creator<MapiCustomValue>() {
		@Override
		public MapiCustomValue createFromParcel(Parcel source) {
			return new MapiCustomValue(source);
		}

		@Override
		public MapiCustomValue[] newArray(int size) {
			return new MapiCustomValue[size];
		}
	};
}
