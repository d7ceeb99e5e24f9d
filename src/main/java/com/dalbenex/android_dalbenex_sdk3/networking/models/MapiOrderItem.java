/*
 * Holds one order line as an extension of MapiProduct, adding ids, quantity, shipping and arrival
 * text, alternative items, an image URL and a smart exclusion flag, all read by Gson through the
 * keys in Fields. It also implements Parcelable. writeToParcel first lets MapiProduct write its
 * fields, then writes this class's fields in a fixed order. The Parcel constructor reads them back
 * in that same order after super(in). The two sequences must stay in step: adding, removing or
 * reordering a field on one side only shifts every later read.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Represents an order item.
 */

public class MapiOrderItem extends MapiProduct implements Parcelable {

    @SerializedName(MapiOrderItem.Fields.ORDER_ITEM_ID)
    protected Long orderItemId;

    @SerializedName(MapiOrderItem.Fields.ITEM_ID)
    protected Long itemId;

    @SerializedName(MapiOrderItem.Fields.QUANTITY)
    protected Integer quantity;

    @SerializedName(MapiOrderItem.Fields.SHIPPING_AMOUNT_STRING)
    protected String shippingAmountString;

    @SerializedName(MapiOrderItem.Fields.CUSTOM_OPTIONS_DISPLAY_TEXT)
    protected String customOptionsDisplayText;

    @SerializedName(MapiOrderItem.Fields.SHIP_MESSAGE)
    protected String shipMessage;

    @SerializedName(MapiOrderItem.Fields.ALTERNATE_ARRIVAL_DESCRIPTION)
    protected String alternateArrivalDescription;

    @SerializedName(MapiOrderItem.Fields.ARRIVAL_DATE)
    protected String arrivalDate;

    /**
     * Gson builds this list from a JSON array of objects mapped onto MapiAvailableItem. It is
     * parceled with writeTypedList and read back through MapiAvailableItem.CREATOR.
     */
    @SerializedName(MapiOrderItem.Fields.AVAILABLE_ITEMS)
    protected List<MapiAvailableItem> availableItems;

    @SerializedName(MapiOrderItem.Fields.PRODUCT_IMAGE_URL)
    protected String productImageURL;

    /**
     * Boxed, so null, false and true stay distinct in storage; isSmartExclusion() folds null into
     * false.
     */
    @SerializedName(MapiOrderItem.Fields.IS_SMART_EXCLUSION)
    protected Boolean isSmartExclusion;

    @SerializedName(MapiOrderItem.Fields.SMART_EXCLUSION_MESSAGE)
    protected String smartExclusionMessage;

    private String size;
    private String productShortName;

    @Nullable
    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    @Nullable
    public Long getOrderItemId() {
        return orderItemId;
    }

    public void setOrderItemId(Long orderItemId) {
        this.orderItemId = orderItemId;
    }

    public String getShippingAmountString() {
        return shippingAmountString;
    }

    public void setShippingAmountString(String shippingAmountString) {
        this.shippingAmountString = shippingAmountString;
    }


    @SuppressWarnings("unused")
    public String getCustomOptionsDisplayText() {
        return customOptionsDisplayText;
    }

    @SuppressWarnings("unused")
    public void setCustomOptionsDisplayText(String customOptionsDisplayText) {
        this.customOptionsDisplayText = customOptionsDisplayText;
    }

    public String getShipMessage() {
        return shipMessage;
    }

    public void setShipMessage(String shipMessage) {
        this.shipMessage = shipMessage;
    }

    public String getAlternateArrivalDescription() {
        return alternateArrivalDescription;
    }

    public void setAlternateArrivalDescription(String alternateArrivalDescription) {
        this.alternateArrivalDescription = alternateArrivalDescription;
    }

    public String getArrivalDate() {
        return arrivalDate;
    }

    public void setArrivalDate(String arrivalDate) {
        this.arrivalDate = arrivalDate;
    }

    public List<MapiAvailableItem> getAvailableItems() {
        return availableItems;
    }

    public void setAvailableItems(List<MapiAvailableItem> availableItems) {
        this.availableItems = availableItems;
    }

    public String getProductImageURL() {
        return productImageURL;
    }

    public void setProductImageURL(String productImageURL) {
        this.productImageURL = productImageURL;
    }

    /**
     * Returns false when the flag was never set or was absent from the JSON, so callers get a
     * primitive and need no null check. For example, null gives false and TRUE gives true.
     */
    public boolean isSmartExclusion() {
        return isSmartExclusion == null ? false : isSmartExclusion;
    }

    public void setSmartExclusion(Boolean smartExclusion) {
        isSmartExclusion = smartExclusion;
    }

    public String getSmartExclusionMessage() {
        return smartExclusionMessage;
    }

    public void setSmartExclusionMessage(String smartExclusionMessage) {
        this.smartExclusionMessage = smartExclusionMessage;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getSize() {
        return size;
    }

    public String getProductShortName() {
        return productShortName;
    }

    public void setProductShortName(String productShortName) {
        this.productShortName = productShortName;
    }

    /**
     * A public no-argument constructor beside the protected Parcel constructor, so an instance can
     * be created without a Parcel.
     */
    public MapiOrderItem() {
    }

    /**
     * Extends MapiProduct.Fields, so the parent's keys are reachable through this class too. The
     * constants added here are package-private compile-time strings.
     */
    protected static class Fields extends MapiProduct.Fields {
        static final String ALTERNATE_ARRIVAL_DESCRIPTION = "AlternateArrivalDescription";
        static final String ARRIVAL_DATE = "ArrivalDate";
        static final String AVAILABLE_ITEMS = "AvailableItems";
        static final String CUSTOM_OPTIONS_DISPLAY_TEXT = "CustomOptionsDisplayText";
        static final String IS_SMART_EXCLUSION = "IsSmartExclusion";
        static final String ITEM_ID = "ItemID";
        static final String ORDER_ITEM_ID = "OrderItemID";
        static final String PRODUCT_IMAGE_URL = "ProductImageURL";
        static final String QUANTITY = "Quantity";
        static final String SHIPPING_AMOUNT_STRING = "ShippingAmountString";
        static final String SHIP_MESSAGE = "ShipMessage";
        static final String SMART_EXCLUSION_MESSAGE = "SmartExclusionMessage";
    }

    /**
     * Returns 0 because none of the written fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeValue is used for the boxed Long, Integer and Boolean because it records a type tag
        // and so keeps null, which writeLong or writeInt could not.
        dest.writeValue(this.itemId);
        dest.writeValue(this.quantity);
        dest.writeValue(this.orderItemId);
        dest.writeString(this.shippingAmountString);
        dest.writeString(this.customOptionsDisplayText);
        dest.writeString(this.shipMessage);
        dest.writeString(this.alternateArrivalDescription);
        dest.writeString(this.arrivalDate);
        // writeTypedList marks a null list distinctly, and createTypedArrayList in the constructor
        // turns that mark back into null.
        dest.writeTypedList(this.availableItems);
        dest.writeString(this.productImageURL);
        dest.writeValue(this.isSmartExclusion);
        dest.writeString(this.smartExclusionMessage);
        dest.writeString(this.size);
        dest.writeString(this.productShortName);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them, after super(in) has consumed
     * the MapiProduct part. Each readValue takes the class loader of its boxed type, and the
     * result is cast back.
     */
    protected MapiOrderItem(Parcel in) {
        super(in);
        this.itemId = (Long) in.readValue(Long.class.getClassLoader());
        this.quantity = (Integer) in.readValue(Integer.class.getClassLoader());
        this.orderItemId = (Long) in.readValue(Long.class.getClassLoader());
        this.shippingAmountString = in.readString();
        this.customOptionsDisplayText = in.readString();
        this.shipMessage = in.readString();
        this.alternateArrivalDescription = in.readString();
        this.arrivalDate = in.readString();
        this.availableItems = in.createTypedArrayList(MapiAvailableItem.CREATOR);
        this.productImageURL = in.readString();
        this.isSmartExclusion = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.smartExclusionMessage = in.readString();
        this.size = in.readString();
        this.productShortName = in.readString();
    }

    /**
     * Android uses this to rebuild instances from a parcel and to allocate typed arrays when
     * unparceling several items.
     */
    public static final Creator<MapiOrderItem> CREATOR = new Creator<MapiOrderItem>() {
        @Override
        public MapiOrderItem createFromParcel(Parcel source) {
            return new MapiOrderItem(source);
        }

        @Override
        public MapiOrderItem[] newArray(int size) {
            return new MapiOrderItem[size];
        }
    };
}
