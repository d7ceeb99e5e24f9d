/*
 * Wraps the Shipments array of a JSON response as an ArrayList of MapiShipment. To parcel that
 * list, it hands each element to MapiShipment's own writeToParcel, and rebuilds each one through
 * MapiShipment's CREATOR.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Container for order shipping information
 */

public class MapiShippingInformationContainer extends BaseNetworkingModel implements Parcelable {
    protected static class Fields {
        public static final String SHIPMENTS                     = "Shipments";
    }

    @SerializedName(Fields.SHIPMENTS)
    protected ArrayList<MapiShipment> shipments;

    public ArrayList<MapiShipment> getShipments() {
        return shipments;
    }

    public void setShipments(ArrayList<MapiShipment> shipments) {
        this.shipments = shipments;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as -1 and read back as null, so the container keeps an absent
        // list apart from an empty one.
        dest.writeTypedList(this.shipments);
    }

    public MapiShippingInformationContainer() {
    }

    protected MapiShippingInformationContainer(Parcel in) {
        // createTypedArrayList returns an ArrayList, which matches the field's declared type; a -1
        // length written for a null list yields null here.
        this.shipments = in.createTypedArrayList(MapiShipment.CREATOR);
    }

    public static final Parcelable.Creator<MapiShippingInformationContainer> CREATOR = new Parcelable.Creator<MapiShippingInformationContainer>() {
        @Override
        public MapiShippingInformationContainer createFromParcel(Parcel source) {
            return new MapiShippingInformationContainer(source);
        }

        @Override
        public MapiShippingInformationContainer[] newArray(int size) {
            return new MapiShippingInformationContainer[size];
        }
    };
}
