/*
 * Holds branding settings: several colour strings, a logo URL and a sale text colour, read by Gson
 * from JSON under the names in Fields. The class implements Parcelable by writing all eight
 * strings in a fixed order and reading them back in that order. Some getters turn a null field
 * into an empty string and others return the stored value unchanged, so callers must know which
 * getter they use.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class StyleSettings extends BaseNetworkingModel implements Parcelable
{
    /**
     * Primary and secondary colours and the three nav bar colours are read through getters that
     * return "" for null. Tertiary colour, logo URL and sale text colour can come back null.
     */
    @SerializedName(Fields.PRIMARY_COLOR) protected String primaryColor;
    @SerializedName(Fields.SECONDARY_COLOR) protected String secondaryColor;
    @SerializedName(Fields.TERTIARY_COLOR) protected String tertiaryColor;
    @SerializedName(Fields.NAV_BAR_BACKGROUND_COLOR) protected String navBarBackgroundColor;
    @SerializedName(Fields.NAV_BAR_BUTTON_COLOR) protected String navBarButtonColor;
    @SerializedName(Fields.NAV_BAR_TITLE_COLOR) protected String navBarTitleColor;
    @SerializedName(Fields.LOGO_URL) protected String logoURL;
    /**
     * Unlike the other fields, this one has package-private access, so code in this package can
     * read it directly.
     */
    @SerializedName(Fields.SALE_TEXT_COLOR) String saleTextColor;

    /**
     * A null field returns "", so a caller can test isEmpty() without a null check. If the JSON
     * has no "PrimaryColor", this returns "".
     */
    public String getPrimaryColor() { return primaryColor == null ? "" : primaryColor; }
    public void setPrimaryColor(String primaryColor) { this.primaryColor = primaryColor; }
    public String getSecondaryColor() { return secondaryColor == null ? "" : secondaryColor; }
    public void setSecondaryColor(String secondaryColor) { this.secondaryColor = secondaryColor; }
    /**
     * Has no null fallback, unlike the colour getters above. A missing "TertiaryColor" key returns
     * null.
     */
    public String getTertiaryColor() { return tertiaryColor; }
    public void setTertiaryColor(String tertiaryColor) { this.tertiaryColor = tertiaryColor; }
    public String getNavBarBackgroundColor() {return navBarBackgroundColor == null ? "" : navBarBackgroundColor;}
    public void setNavBarBackgroundColor(String navBarBackgroundColor) {this.navBarBackgroundColor = navBarBackgroundColor;}
    public String getNavBarButtonColor() {return navBarButtonColor == null ? "" : navBarButtonColor; }
    public void setNavBarButtonColor(String navBarButtonColor) { this.navBarButtonColor = navBarButtonColor; }
    public String getNavBarTitleColor() { return navBarTitleColor == null ? "" : navBarTitleColor;  }
    public void setNavBarTitleColor(String navBarTitleColor) { this.navBarTitleColor = navBarTitleColor; }
    /**
     * Returns null when "LogoURL" was absent from the JSON.
     */
    public String getLogoURL() { return logoURL; }
    public void setLogoURL(String logoURL) { this.logoURL = logoURL;}
    public String getSaleTextColor() { return saleTextColor; }
    public void setSaleTextColor(String saleTextColor) { this.saleTextColor = saleTextColor; }


    /**
     * Simple implementations and plumbing below, Parcelable etc.
     */

    public StyleSettings() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order of eight strings must match the Parcel constructor exactly. Adding a field
        // means adding it at the same position in both places.
        dest.writeString(this.primaryColor);
        dest.writeString(this.secondaryColor);
        dest.writeString(this.tertiaryColor);
        dest.writeString(this.navBarBackgroundColor);
        dest.writeString(this.navBarButtonColor);
        dest.writeString(this.navBarTitleColor);
        dest.writeString(this.logoURL);
        dest.writeString(this.saleTextColor);
    }

    /**
     * Reads in writeToParcel's order. A null written there comes back as null, and the getters
     * with a fallback still turn it into "".
     */
    protected StyleSettings(Parcel in) {
        this.primaryColor = in.readString();
        this.secondaryColor = in.readString();
        this.tertiaryColor = in.readString();
        this.navBarBackgroundColor = in.readString();
        this.navBarButtonColor = in.readString();
        this.navBarTitleColor = in.readString();
        this.logoURL = in.readString();
        this.saleTextColor = in.readString();
    }

    /**
     * Android uses this static CREATOR to rebuild StyleSettings objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<StyleSettings> CREATOR = new Parcelable.Creator<StyleSettings>() {
        @Override
        public StyleSettings createFromParcel(Parcel source) {
            return new StyleSettings(source);
        }

        @Override
        public StyleSettings[] newArray(int size) {
            return new StyleSettings[size];
        }
    };

    /**
     * The JSON key names used by the annotations above. This class is public, so code outside the
     * class can use the same names.
     */
    public static class Fields
    {
        public static final String PRIMARY_COLOR = "PrimaryColor";
        public static final String SECONDARY_COLOR = "SecondaryColor";
        public static final String TERTIARY_COLOR = "TertiaryColor";
        public static final String NAV_BAR_BACKGROUND_COLOR = "NavBarBackgroundColor";
        public static final String NAV_BAR_BUTTON_COLOR = "NavBarButtonColor";
        public static final String NAV_BAR_TITLE_COLOR = "NavBarTitleColor";
        public static final String LOGO_URL = "LogoURL";
        public static final String SALE_TEXT_COLOR = "SaleTextColor";
    }
}
