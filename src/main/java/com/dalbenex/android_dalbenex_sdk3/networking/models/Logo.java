/*
 * Models a logo entry made of league and team names, an image address and the image's width and
 * height, read from JSON by Gson and carried across Android components as a Parcel. The three
 * strings always travel before the two ints, and both parcel methods depend on that fixed order.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Logo extends BaseNetworkingModel implements Parcelable {
    protected static class Fields {
        private static final String LEAGUE = "LeagueName";
        private static final String TEAM_NAME = "TeamName";
        private static final String IMAGE_URL = "ImageURL";
        private static final String IMAGE_WIDTH = "ImageWidth";
        private static final String IMAGE_HEIGHT = "ImageHeight";
    }

    @SerializedName(Fields.LEAGUE)
    protected String league;

    @SerializedName(Fields.TEAM_NAME)
    protected String teamName;

    @SerializedName(Fields.IMAGE_URL)
    protected String imageURL;

    /**
     * Width and height are primitive ints, so a response without these keys leaves 0 for both, and
     * callers cannot tell that apart from a real zero.
     */
    @SerializedName(Fields.IMAGE_WIDTH)
    protected int imageWidth;

    @SerializedName(Fields.IMAGE_HEIGHT)
    protected int imageHeight;

    public String getLeague() {
        return league;
    }

    public void setLeague(String league) {
        this.league = league;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    /**
     * Gson builds instances through this no-argument constructor. Rebuilding from a parcel goes
     * through the protected Parcel constructor instead.
     */
    public Logo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The three strings go first, then the two ints. The Parcel constructor must read them
        // back in this same order and with the same types, since a parcel stores no field names.
        dest.writeString(this.league);
        dest.writeString(this.teamName);
        dest.writeString(this.imageURL);
        dest.writeInt(this.imageWidth);
        dest.writeInt(this.imageHeight);
    }

    protected Logo(Parcel in) {
        this.league = in.readString();
        this.teamName = in.readString();
        this.imageURL = in.readString();
        // Both values are ints, so reading height before width would give no error and would
        // silently exchange the two sizes.
        this.imageWidth = in.readInt();
        this.imageHeight = in.readInt();
    }

    public static final Creator<Logo> CREATOR = new Creator<Logo>() {
        @Override
        public Logo createFromParcel(Parcel source) {
            return new Logo(source);
        }

        @Override
        public Logo[] newArray(int size) {
            return new Logo[size];
        }
    };
}
