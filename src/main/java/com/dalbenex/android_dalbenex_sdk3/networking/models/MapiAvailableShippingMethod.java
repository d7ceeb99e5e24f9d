/*
 * Holds one shipping option from a JSON response. Gson fills the fields from the key named in each
 * @SerializedName, and the Parcelable half writes the same seven fields into a Parcel and reads
 * them back in the same sequence so an instance can move between Android components. Absent JSON
 * keys leave the numbers at 0 and the flags at false.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MapiAvailableShippingMethod extends BaseNetworkingModel implements Parcelable {
    @SerializedName("ShippingDescription") protected   String  shippingDescription;
    @SerializedName("ShippingRateID")      protected   long    shippingRateID;
    @SerializedName("ShippingRate")        protected   float   shippingRate;
    @SerializedName("IsShippingUpsell")    protected   boolean isShippingUpsell;

    /**
     * These three fields have package access, unlike the protected ones above, so other classes in
     * this package can read them without the accessors.
     */
    @SerializedName("LowestCostShippingMethodId") long    lowestCostShippingMethodId;
    /**
     * The field name says "different" while the JSON key says "Difference"; Gson matches on the
     * annotation value only, so renaming the field does not change the mapping.
     */
    @SerializedName("DifferenceFromLowestCostShippingMethod") float differentFromLowestCostShippingMethod;
    @SerializedName("IsDefault")          boolean isDefault;


    public String getShippingDescription() {
        return this.shippingDescription;
    }

    public void setShippingDescription(final String shippingDescription) {
        this.shippingDescription = shippingDescription;
    }

    /**
     * Autoboxes the primitive field, so the result is never null; an ID absent from the JSON reads
     * back as 0.
     */
    public Long getShippingRateID() {
        return this.shippingRateID;
    }

    /**
     * Unboxes on assignment, so passing null throws NullPointerException; setShippingRate behaves
     * the same way.
     */
    public void setShippingRateID(final Long shippingRateID) {
        this.shippingRateID = shippingRateID;
    }

    public Float getShippingRate() {
        return this.shippingRate;
    }

    public void setShippingRate(final Float shippingRate) {
        this.shippingRate = shippingRate;
    }

    public boolean isShippingUpsell() {
        return this.isShippingUpsell;
    }

    public void setShippingUpsell(final boolean shippingUpsell) {
        this.isShippingUpsell = shippingUpsell;
    }

    public long getLowestCostShippingMethodId() {
        return lowestCostShippingMethodId;
    }

    public void setLowestCostShippingMethodId(long lowestCostShippingMethodId) {
        this.lowestCostShippingMethodId = lowestCostShippingMethodId;
    }


    public float getDifferentFromLowestCostShippingMethod() {
        return differentFromLowestCostShippingMethod;
    }

    public void setDifferentFromLowestCostShippingMethod(float differentFromLowestCostShippingMethod) {
        this.differentFromLowestCostShippingMethod = differentFromLowestCostShippingMethod;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }



    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.shippingDescription);
        dest.writeLong(this.shippingRateID);
        dest.writeFloat(this.shippingRate);
        // The flag is stored as one byte, 1 for true and 0 for false; the constructor maps any
        // nonzero byte back to true.
        dest.writeByte(this.isShippingUpsell ? (byte) 1 : (byte) 0);
        dest.writeLong(this.lowestCostShippingMethodId);
        dest.writeFloat(this.differentFromLowestCostShippingMethod);
        dest.writeByte(this.isDefault ? (byte) 1 : (byte) 0);
    }

    public MapiAvailableShippingMethod() { }

    protected MapiAvailableShippingMethod(Parcel in) {
        this.shippingDescription = in.readString();
        this.shippingRateID = in.readLong();
        this.shippingRate = in.readFloat();
        this.isShippingUpsell = in.readByte() != 0;
        this.lowestCostShippingMethodId = in.readLong();
        this.differentFromLowestCostShippingMethod = in.readFloat();
        this.isDefault = in.readByte() != 0;
    }

    /**
     * Android finds this field by the name CREATOR when unparcelling; createFromParcel delegates
     * to the Parcel constructor and newArray sizes arrays for Parcel array reads.
     */
    public static final Parcelable.Creator<MapiAvailableShippingMethod> CREATOR = new Parcelable.Creator<MapiAvailableShippingMethod>() {
        @Override
        public MapiAvailableShippingMethod createFromParcel(Parcel source) {
            return new MapiAvailableShippingMethod(source);
        }

        @Override
        public MapiAvailableShippingMethod[] newArray(int size) {
            return new MapiAvailableShippingMethod[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * String copies of the JSON keys, for code that needs a key by name; each value equals the
     * matching annotation literal above.
     */
    protected static class Fields {
        public static final String SHIPPING_DESCRIPTION = "ShippingDescription";
        public static final String SHIPPING_RATE_ID = "ShippingRateID";
        public static final String SHIPPING_RATE = "ShippingRate";
        public static final String IS_SHIPPING_UPSELL = "IsShippingUpsell";
        public static final String LOWEST_COST_SHIPPING_METHOD_ID = "LowestCostShippingMethodId";
        public static final String DIFFERENT_FROM_LOWEST_COST_SHIPPING_METHOD = "DifferenceFromLowestCostShippingMethod";
        public static final String IS_DEFAULT = "IsDefault";
    }
}
