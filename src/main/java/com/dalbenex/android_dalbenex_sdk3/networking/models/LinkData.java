/*
 * Holds the details attached to a Link, namely a count, an image address, key, value and display
 * strings, a name and a category id, as Gson reads them from JSON. It also copies them in and out
 * of an Android Parcel. The two numbers are boxed Integers, so an absent JSON key leaves null, and
 * the parcel code keeps that null through a round trip.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LinkData extends BaseNetworkingModel implements Parcelable {

    /**
     * The constants are private, yet the annotations below can still read them, because Java lets
     * an outer class use the private members of its nested classes.
     */
    public static final class Fields {
        private static final String PRODUCT_COUNT = "ProductCount";
        private static final String IMAGE_URL = "ImageURL";
        private static final String KEY = "Key";
        private static final String VALUE = "Value";
        private static final String DISPLAY_VALUE = "DisplayValue";
        private static final String NAME = "Name";
        private static final String CATEGORY_ID = "CategoryId";
    }

    /**
     * Declared as Integer rather than int, so callers can tell a missing ProductCount (null) from
     * a count of 0.
     */
    @SerializedName(Fields.PRODUCT_COUNT)
    protected Integer productCount;
    @SerializedName(Fields.IMAGE_URL)
    protected String imageUrl;
    @SerializedName(Fields.KEY)
    protected String key;
    @SerializedName(Fields.VALUE)
    protected String value;
    @SerializedName(Fields.DISPLAY_VALUE)
    protected String displayValue;
    @SerializedName(Fields.NAME)
    protected String name;
    @SerializedName(Fields.CATEGORY_ID)
    protected Integer categoryId;

    public Integer getProductCount() {
        return productCount;
    }

    public void setProductCount(Integer productCount) {
        this.productCount = productCount;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public void setDisplayValue(String displayValue) {
        this.displayValue = displayValue;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public LinkData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue puts a type tag before the number and can write null. writeInt could not do
        // this for a boxed Integer, because it would unbox the value and throw on null.
        dest.writeValue(this.productCount);
        dest.writeString(this.imageUrl);
        dest.writeString(this.key);
        dest.writeString(this.value);
        dest.writeString(this.displayValue);
        dest.writeString(this.name);
        dest.writeValue(this.categoryId);
    }

    protected LinkData(Parcel in) {
        // readValue returns an Object, either null or an Integer depending on the tag, so the cast
        // is needed. The seven reads follow the exact order of writeToParcel.
        this.productCount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.imageUrl = in.readString();
        this.key = in.readString();
        this.value = in.readString();
        this.displayValue = in.readString();
        this.name = in.readString();
        this.categoryId = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Creator<LinkData> CREATOR = new Creator<LinkData>() {
        @Override
        public LinkData createFromParcel(Parcel source) {
            return new LinkData(source);
        }

        @Override
        public LinkData[] newArray(int size) {
            return new LinkData[size];
        }
    };
}
