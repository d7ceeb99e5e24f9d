/*
 * Product category model that Gson fills from the key in each @SerializedName and that travels
 * between Android components as a Parcelable. The numeric fields are boxed Integers, so a category
 * whose JSON lacks an ID or count keeps null rather than 0. The parcel code carries that null
 * through intact.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MapiCategory extends BaseNetworkingModel implements Parcelable {
    @SerializedName("Name")             protected String  name;
    @SerializedName("CategoryId")       protected Integer categoryId;
    @SerializedName("ImageURL")         protected String  imageUrl;
    @SerializedName("ProductCount")     protected Integer productCount;
    @SerializedName("Href")             protected String  href;
    @SerializedName("TeamName")         protected String  teamName;



    public String getName() {
        return this.name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public Integer getCategoryId() {
        return this.categoryId;
    }

    public void setCategoryId(final Integer categoryId) {
        this.categoryId = categoryId;
    }

    public String getImageUrl() { return this.imageUrl; }

    public void setImageUrl(final String imageUrl) { this.imageUrl = imageUrl; }

    public Integer getProductCount() { return this.productCount; }

    public void setProductCount(final Integer productCount) { this.productCount = productCount; }

    public String getHref() { return this.href; }

    public void setHref(final String href) { this.href = href; }

    public String getTeamName() { return this.teamName; }

    public void setTeamName(final String teamName) { this.teamName = teamName; }



    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(this.name);
        dest.writeValue(this.categoryId);
        dest.writeString(this.imageUrl);
        dest.writeValue(this.productCount);
        dest.writeString(this.href);
        dest.writeString(this.teamName);
    }

    public MapiCategory() { }

    protected MapiCategory(final Parcel in) {
        this.name = in.readString();
        // readValue returns Object, so the result is cast back to Integer; a null stored by
        // writeValue comes back as null.
        this.categoryId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.imageUrl = in.readString();
        this.productCount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.href = in.readString();
        this.teamName = in.readString();
    }

    /**
     * Android finds this field by the name CREATOR; it rebuilds each category through the
     * protected Parcel constructor.
     */
    public static final Parcelable.Creator<MapiCategory> CREATOR = new Parcelable.Creator<MapiCategory>() {
        @Override
        public MapiCategory createFromParcel(final Parcel source) {
            return new MapiCategory(source);
        }

        @Override
        public MapiCategory[] newArray(final int size) {
            return new MapiCategory[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Key strings equal to the annotation literals above, for code that needs a key by name.
     */
    protected static class Fields {
        public static final String NAME = "Name";
        public static final String CATEGORYID = "CategoryId";
        public static final String IMAGEURL = "ImageURL";
        public static final String PRODUCTCOUNT ="ProductCount";
        public static final String HREF = "Href";
        public static final String TEAMNAME = "TeamName";

    }
}
