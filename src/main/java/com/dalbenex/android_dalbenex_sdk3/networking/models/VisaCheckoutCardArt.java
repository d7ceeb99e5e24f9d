/*
 * Holds one card image entry from JSON, made of an image reference and its pixel height and width,
 * filled in by Gson.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import com.google.gson.annotations.SerializedName;

public class VisaCheckoutCardArt extends BaseNetworkingModel {

    /**
     * The JSON key is "BaseImageFileName", not the field's own name, so a search for "imageUrl" in
     * the JSON finds nothing.
     */
    @SerializedName(Fields.IMAGE_URL)
    private String imageUrl;
    /**
     * Primitive ints stay 0 when the JSON omits "Height" or "Width".
     */
    @SerializedName(Fields.HEIGHT)
    private int height;
    @SerializedName(Fields.WIDTH)
    private int width;

    public int getWidth() {
        return width;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getHeight() {
        return height;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    private static abstract class Fields {

        private static final String IMAGE_URL = "BaseImageFileName";
        private static final String HEIGHT = "Height";
        private static final String WIDTH = "Width";

    }

}
