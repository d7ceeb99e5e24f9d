/*
 * Models a custom option read by Gson from the keys in Fields: an id, a name, two flags, a maximum
 * length, a validation expression string, a list of MapiCustomValue entries and a product id. The
 * class is Parcelable so instances can travel in an Android Bundle or Intent. writeToParcel
 * flattens the fields, and the Parcel constructor rebuilds them, so the two must visit the fields
 * in the same order with matching write and read calls. CREATOR is what the platform calls to
 * rebuild instances, and it delegates to the Parcel constructor.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MapiCustomOption extends BaseNetworkingModel implements android.os.Parcelable {

	/**
	 * Protected and static, so subclasses in other packages can reuse these key names in their own
	 * annotations.
	 */
	protected static class Fields {
		public static final String CUSTOM_OPTION_ID = "CustomOptionId";
		public static final String NAME = "Name";
		public static final String IS_PLAYER_NAME = "IsPlayerName";
		public static final String IS_PLAYER_NUMBER = "IsPlayerNumber";
		public static final String MAX_LENGTH = "MaxLength";
		public static final String VALIDATION_EXPRESSION = "ValidationExpression";
		public static final String VALUES = "Values";
		public static final String PRODUCT_ID = "ProductId";
	}
	@SerializedName(Fields.IS_PLAYER_NAME)
	protected Boolean isPlayerName;
	@SerializedName(Fields.IS_PLAYER_NUMBER)
	protected Boolean isPlayerNumber;
	@SerializedName(Fields.CUSTOM_OPTION_ID)
	protected Long customOptionId;
	@SerializedName(Fields.NAME)
	protected String name;
	@SerializedName(Fields.MAX_LENGTH)
	protected Integer maxLength;
	@SerializedName(Fields.VALIDATION_EXPRESSION)
	protected String validationExpression;
	/**
	 * The "Values" key maps to a list of MapiCustomValue; if the key is absent the list stays null
	 * rather than empty.
	 */
	@SerializedName(Fields.VALUES)
	protected List<MapiCustomValue> mapiCustomValues;
	@SerializedName(Fields.PRODUCT_ID)
	protected Long productId;

	public MapiCustomOption() {}

	public Long getCustomOptionId() {
		return customOptionId;
	}

	public void setCustomOptionId(Long customOptionId) {
		this.customOptionId = customOptionId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Boolean getIsPlayerName() {
		return isPlayerName;
	}

	public void setIsPlayerName(Boolean isPlayerName) {
		this.isPlayerName = isPlayerName;
	}

	public Boolean getIsPlayerNumber() {
		return isPlayerNumber;
	}

	public void setIsPlayerNumber(Boolean isPlayerNumber) {
		this.isPlayerNumber = isPlayerNumber;
	}

	public Integer getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(Integer maxLength) {
		this.maxLength = maxLength;
	}

	public String getValidationExpression() {
		return validationExpression;
	}

	public void setValidationExpression(String validationExpression) {
		this.validationExpression = validationExpression;
	}

	public List<MapiCustomValue> getMapiCustomValues() {
		return mapiCustomValues;
	}

	public void setMapiCustomValues(List<MapiCustomValue> mapiCustomValues) {
		this.mapiCustomValues = mapiCustomValues;
	}

	public Long getProductId() {
		return productId;
	}

	public void setProductId(Long productId) {
		this.productId = productId;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written into the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(this.customOptionId);
		dest.writeString(this.name);
		dest.writeValue(this.isPlayerName);
		dest.writeValue(this.isPlayerNumber);
		dest.writeValue(this.maxLength);
		dest.writeString(this.validationExpression);
		// writeTypedList writes a null list as a -1 length marker and otherwise each element via
		// MapiCustomValue.writeToParcel, so createTypedArrayList returns null for a null list.
		dest.writeTypedList(this.mapiCustomValues);
		dest.writeValue(this.productId);
	}

	/**
	 * Reads the fields in exactly the order writeToParcel wrote them. Swapping two lines would
	 * misassign every later field, and a cast on readValue would throw a ClassCastException when
	 * the types no longer line up.
	 */
	protected MapiCustomOption(Parcel in) {
		this.customOptionId = (Long) in.readValue(Long.class.getClassLoader());
		this.name = in.readString();
		this.isPlayerName = (Boolean) in.readValue(Boolean.class.getClassLoader());
		this.isPlayerNumber = (Boolean) in.readValue(Boolean.class.getClassLoader());
		this.maxLength = (Integer) in.readValue(Integer.class.getClassLoader());
		this.validationExpression = in.readString();
		// Builds a new ArrayList with MapiCustomValue.CREATOR, which need not be the same List
		// type that was written.
		this.mapiCustomValues = in.createTypedArrayList(MapiCustomValue.CREATOR);
		this.productId = (Long) in.readValue(Long.class.getClassLoader());
	}

	public static final Parcelable.Creator<MapiCustomOption> CREATOR = new Parcelable.Creator<MapiCustomOption>() {
		@Override
		public MapiCustomOption createFromParcel(Parcel source) {
			return new MapiCustomOption(source);
		}

		@Override
		public MapiCustomOption[] newArray(int size) {
			return new MapiCustomOption[size];
		}
	};
}
