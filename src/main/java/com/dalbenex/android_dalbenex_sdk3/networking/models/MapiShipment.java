/*
 * Describes one shipment as Gson builds it from JSON: its order items, name and messages, shipping
 * method options, a tax total, and a map from string keys to lists of available items. It moves
 * between Android components as a Parcel, so writeToParcel and the Parcel constructor must agree
 * on one order of writes and reads. Lists are written as typed lists and rebuilt through the
 * element types' own CREATORs. The map has no typed Parcel call, so it is written by hand as a
 * count followed by key and list pairs.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents a shipment
 */

public class MapiShipment extends BaseNetworkingModel implements Parcelable {
    /**
     * Keys that Gson matches exactly, including case, so ShipmentID must keep its capital D.
     */
    protected static class Fields {
        public static final String AVAILABLESHIPPINGMETHODS          = "AvailableShippingMethods";
        public static final String AVAILABLE_ITEMS                   = "AvailableItems";
        public static final String ORDERITEMS                        = "OrderItems";
        public static final String SHIPMENTFOOTERMESSAGE             = "ShipmentFooterMessage";
        public static final String SHIPMENTHEADERMESSAGE             = "ShipmentHeaderMessage";
        public static final String SHIPMENTID                        = "ShipmentID";
        public static final String SHIPMENTNAME                      = "ShipmentName";
        public static final String SHIPMENTPAYMENTHEADERMESSAGE      = "ShipmentPaymentHeaderMessage";
        public static final String SHIPMENTTAXTOTAL                  = "ShipmentTaxTotal";
    }

    @SerializedName(Fields.ORDERITEMS)
    protected List<MapiOrderItem> mOrderItems;

    @SerializedName(Fields.SHIPMENTID)
    protected Long mShipmentId;

    @SerializedName(Fields.SHIPMENTNAME)
    protected String mShipmentName;

    @SerializedName(Fields.SHIPMENTHEADERMESSAGE)
    protected String mShipmentHeaderMessage;

    @SerializedName(Fields.SHIPMENTFOOTERMESSAGE)
    protected String mShipmentFooterMessage;

    @SerializedName(Fields.SHIPMENTPAYMENTHEADERMESSAGE)
    protected String mShipmentPaymentHeaderMessage;

    @SerializedName(Fields.AVAILABLESHIPPINGMETHODS)
    protected List<MapiAvailableShippingMethod> mAvailableShippingMethods;

    @SerializedName(Fields.SHIPMENTTAXTOTAL)
    protected Float mShipmentTaxTotal;

    /**
     * Keyed by the JSON object's property names, each mapping to a list of available items; null
     * when the AvailableItems key is absent.
     */
    @SerializedName(Fields.AVAILABLE_ITEMS)
    protected Map<String, List<MapiAvailableItem>> availableItems;

    public List<MapiOrderItem> getOrderItems() {
        return mOrderItems;
    }

    public void setOrderItems(List<MapiOrderItem> orderItems) {
        this.mOrderItems = orderItems;
    }

    public Long getShipmentId() {
        return mShipmentId;
    }

    public void setShipmentId(Long shipmentId) {
        this.mShipmentId = shipmentId;
    }

    public String getShipmentName() {
        return mShipmentName;
    }

    public void setShipmentName(String shipmentName) {
        this.mShipmentName = shipmentName;
    }

    public String getShipmentHeaderMessage() {
        return mShipmentHeaderMessage;
    }

    public void setShipmentHeaderMessage(String shipmentHeaderMessage) {
        this.mShipmentHeaderMessage = shipmentHeaderMessage;
    }

    public String getShipmentFooterMessage() {
        return mShipmentFooterMessage;
    }

    public void setShipmentFooterMessage(String shipmentFooterMessage) {
        this.mShipmentFooterMessage = shipmentFooterMessage;
    }

    public String getShipmentPaymentHeaderMessage() {
        return mShipmentPaymentHeaderMessage;
    }

    public void setShipmentPaymentHeaderMessage(String shipmentPaymentHeaderMessage) {
        this.mShipmentPaymentHeaderMessage = shipmentPaymentHeaderMessage;
    }

    public List<MapiAvailableShippingMethod> getAvailableShippingMethods() {
        return mAvailableShippingMethods;
    }

    public void setAvailableShippingMethods(List<MapiAvailableShippingMethod> availableShippingMethods) {
        this.mAvailableShippingMethods = availableShippingMethods;
    }

    public Float getShipmentTaxTotal() {
        return mShipmentTaxTotal;
    }

    public void setShipmentTaxTotal(Float shipmentTaxTotal) {
        this.mShipmentTaxTotal = shipmentTaxTotal;
    }

    /**
     * Returns the stored map itself, so a caller that changes it changes this shipment.
     */
    public Map<String, List<MapiAvailableItem>> getAvailableItems() {
        return availableItems;
    }

    public void setAvailableItems(Map<String, List<MapiAvailableItem>> availableItems) {
        this.availableItems = availableItems;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // For a null list, writeTypedList writes a length of -1, which createTypedArrayList turns
        // back into null, so a missing list stays missing instead of becoming empty.
        dest.writeTypedList(this.mOrderItems);
        dest.writeValue(this.mShipmentId);
        dest.writeString(this.mShipmentName);
        dest.writeString(this.mShipmentHeaderMessage);
        dest.writeString(this.mShipmentFooterMessage);
        dest.writeString(this.mShipmentPaymentHeaderMessage);
        dest.writeTypedList(this.mAvailableShippingMethods);
        dest.writeValue(this.mShipmentTaxTotal);

        // A size of -1 marks a missing map
        if (availableItems == null) {
            dest.writeInt(-1);
        } else {
            // The count comes first so the reader knows how many key and list pairs follow. An
            // empty map writes 0 and is rebuilt as an empty map, not null. For example, a map
            // holding "A" with a two-element list writes 1, then "A", then that typed list.
            dest.writeInt(availableItems.size());
            // Entries go out in the map's iteration order; the reader does not need that order,
            // since it only puts each pair into a new map.
            for (Map.Entry<String, List<MapiAvailableItem>> entry : availableItems.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeTypedList(entry.getValue());
            }
        }
    }

    public MapiShipment() {
    }

    /**
     * Reads in the same order writeToParcel writes; the map block reads exactly the number of
     * pairs it wrote, so any field added after it must also be written after the pairs.
     */
    protected MapiShipment(Parcel in) {
        this.mOrderItems = in.createTypedArrayList(MapiOrderItem.CREATOR);
        this.mShipmentId = (Long) in.readValue(Long.class.getClassLoader());
        this.mShipmentName = in.readString();
        this.mShipmentHeaderMessage = in.readString();
        this.mShipmentFooterMessage = in.readString();
        this.mShipmentPaymentHeaderMessage = in.readString();
        this.mAvailableShippingMethods = in.createTypedArrayList(MapiAvailableShippingMethod.CREATOR);
        this.mShipmentTaxTotal = (Float) in.readValue(Float.class.getClassLoader());

        int mapSize = in.readInt();
        // A negative size, which is the -1 written for a null map, skips this block and leaves
        // availableItems null, while zero yields an empty map.
        if (mapSize >= 0) {
            availableItems = new HashMap<>(mapSize);
            for (int i = 0; i < mapSize; i++) {
                String key = in.readString();
                // Each key is followed by its list, read with the item type's CREATOR; a null list
                // written as -1 comes back as a null value under that key.
                List<MapiAvailableItem> list = in.createTypedArrayList(MapiAvailableItem.CREATOR);
                availableItems.put(key, list);
            }
        }
    }

    /**
     * Used by Android and by MapiShippingInformationContainer, which rebuilds its shipment list
     * through this creator.
     */
    public static final Parcelable.Creator<MapiShipment> CREATOR = new Parcelable.Creator<MapiShipment>() {
        @Override
        public MapiShipment createFromParcel(Parcel source) {
            return new MapiShipment(source);
        }

        @Override
        public MapiShipment[] newArray(int size) {
            return new MapiShipment[size];
        }
    };
}
