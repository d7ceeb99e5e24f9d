/*
 * Colour swatch model for a product. Gson fills it from the keyed fields, and it travels between
 * Android components as a Parcelable that stores the product ID followed by the three strings. The
 * hex code and image path stay as the raw strings from the response; nothing here parses or checks
 * them.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Representation of a Color Swatch
 * */
public class MapiColorSwatch extends BaseNetworkingModel implements Parcelable {
    /**
     * Primitive long, so a swatch whose JSON lacks ProductID reports 0 rather than null.
     */
    @SerializedName("ProductID")    long productId;
    @SerializedName("ColorName")    String colorName;
    @SerializedName("HexColorCode") String hexColorCode;
    @SerializedName("ImagePath")    String imagePath;

    public long getProductId() {
        return this.productId;
    }

    public void setProductId(final long productId) {
        this.productId = productId;
    }

    public String getColorName() {
        return this.colorName;
    }

    public void setColorName(final String colorName) {
        this.colorName = colorName;
    }

    public String getHexColorCode() {
        return this.hexColorCode;
    }

    public void setHexColorCode(final String hexColorCode) {
        this.hexColorCode = hexColorCode;
    }

    public String getImagePath() {
        return this.imagePath;
    }

    public void setImagePath(final String imagePath) {
        this.imagePath = imagePath;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    public MapiColorSwatch() { }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeLong(this.productId);
        dest.writeString(this.colorName);
        dest.writeString(this.hexColorCode);
        dest.writeString(this.imagePath);
    }

    protected MapiColorSwatch(final Parcel in) {
        this.productId = in.readLong();
        this.colorName = in.readString();
        this.hexColorCode = in.readString();
        this.imagePath = in.readString();
    }

    /**
     * Android finds this field by the name CREATOR when unparcelling; each call builds a swatch
     * through the protected Parcel constructor.
     */
    public static final Creator<MapiColorSwatch> CREATOR = new Creator<MapiColorSwatch>() {
        @Override
        public MapiColorSwatch createFromParcel(final Parcel source) {
            return new MapiColorSwatch(source);
        }

        @Override
        public MapiColorSwatch[] newArray(final int size) {
            return new MapiColorSwatch[size];
        }
    };

    /**
     * JSON key strings matching the annotation literals above.
     */
    protected static class Fields {
        public static final String  PRODUCT_ID = "ProductID";
        public static final String COLOR_NAME = "ColorName";
        public static final String HEX_COLOR_CODE = "HexColorCode";
        public static final String IMAGE_PATH = "ImagePath";
    }
}
