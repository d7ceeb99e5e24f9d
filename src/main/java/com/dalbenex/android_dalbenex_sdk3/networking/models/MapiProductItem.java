/*
 * Carries one purchasable item variant as Gson fills it from JSON. Its fields are boxed types or
 * Strings, so any value the payload omits stays null instead of becoming zero or false. The nested
 * key constants feed the @SerializedName annotations, so changing a constant changes which JSON
 * key fills the field. The same fields also move between Android components as a Parcel.
 * writeToParcel writes them in one fixed sequence, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same sequence, so the two must always be edited together.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MapiProductItem extends BaseNetworkingModel implements Parcelable {
    /**
     * JSON key names for the fields below; Gson matches these strings exactly, including case.
     */
    protected static class Fields {
        public static final String CLEARANCEPRICE                   = "ClearancePrice";
        public static final String FULFILLMENTSYSTEMSKU             = "FulfillmentSystemSKU";
        public static final String INSTOCK                          = "InStock";
        public static final String INVENTORY_URGENCY_MESSAGE        = "InventoryUrgencyMessage";
        public static final String ISDISCOUNTABLE                   = "IsDiscountable";
        public static final String ISTAXABLE                        = "IsTaxable";
        public static final String IS_SMART_EXCLUSION               = "IsSmartExclusion";
        public static final String ITEMID                           = "ItemId";
        public static final String PRODUCTID                        = "ProductId";
        public static final String QUANTITYONHAND                   = "QuantityOnHand";
        public static final String RETAILPRICE                      = "RetailPrice";
        public static final String SALEPRICE                        = "SalePrice";
        public static final String SIZE                             = "Size";
        public static final String SMART_EXCLUSION_MESSAGE          = "SmartExclusionMessage";
        public static final String SORTORDER                        = "SortOrder";
        public static final String UPCHARGE                         = "UpCharge";
        public static final String WEIGHT                           = "Weight";
    }

    /**
     * A key missing from the JSON leaves its field null, and callers must check for that before
     * unboxing into a primitive.
     */
    @SerializedName(Fields.ITEMID)
    protected Long itemId;

    @SerializedName(Fields.INSTOCK)
    protected Boolean inStock;

    @SerializedName(Fields.UPCHARGE)
    protected Float upCharge;

    @SerializedName(Fields.SIZE)
    protected String size;

    @SerializedName(Fields.PRODUCTID)
    protected Long productId;

    @SerializedName(Fields.RETAILPRICE)
    protected Float retailPrice;

    @SerializedName(Fields.CLEARANCEPRICE)
    protected Float clearancePrice;

    @SerializedName(Fields.SALEPRICE)
    protected Float salePrice;

    @SerializedName(Fields.QUANTITYONHAND)
    protected Integer quantityOnHand;

    @SerializedName(Fields.SORTORDER)
    protected Integer sortOrder;

    @SerializedName(Fields.WEIGHT)
    protected Float weight;

    @SerializedName(Fields.ISTAXABLE)
    protected Boolean isTaxable;

    @SerializedName(Fields.ISDISCOUNTABLE)
    protected Boolean isDiscountable;

    @SerializedName(Fields.FULFILLMENTSYSTEMSKU)
    protected String fulfillmentSystemSku;

    @SerializedName(Fields.INVENTORY_URGENCY_MESSAGE)
    protected String inventoryUrgencyMessage;

    @SerializedName(Fields.IS_SMART_EXCLUSION)
    protected Boolean isSmartExclusion;

    @SerializedName(Fields.SMART_EXCLUSION_MESSAGE)
    protected String smartExclusionMessage;

    public String getInventoryUrgencyMessage() {
        return inventoryUrgencyMessage;
    }

    public void setInventoryUrgencyMessage(String inventoryUrgencyMessage) {
        this.inventoryUrgencyMessage = inventoryUrgencyMessage;
    }

    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    /**
     * Returns the raw Boolean, so it is null when the payload had no InStock key, and unboxing it
     * directly would throw.
     */
    public Boolean getInStock() {
        return inStock;
    }

    public void setInStock(Boolean inStock) {
        this.inStock = inStock;
    }

    public Float getUpCharge() {
        return upCharge;
    }

    public void setUpCharge(Float upCharge) {
        this.upCharge = upCharge;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public Long getProductId() {
        return productId;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public Float getRetailPrice() {
        return retailPrice;
    }

    public void setRetailPrice(Float retailPrice) {
        this.retailPrice = retailPrice;
    }

    public Float getClearancePrice() {
        return clearancePrice;
    }

    public void setClearancePrice(Float clearancePrice) {
        this.clearancePrice = clearancePrice;
    }

    public Float getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(Float salePrice) {
        this.salePrice = salePrice;
    }

    public Integer getQuantityOnHand() {
        return quantityOnHand;
    }

    public void setQuantityOnHand(Integer quantityOnHand) {
        this.quantityOnHand = quantityOnHand;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public Float getWeight() {
        return weight;
    }

    public void setWeight(Float weight) {
        this.weight = weight;
    }

    public Boolean getIsTaxable() {
        return isTaxable;
    }

    public void setIsTaxable(Boolean isTaxable) {
        this.isTaxable = isTaxable;
    }

    public Boolean getIsDiscountable() {
        return isDiscountable;
    }

    public void setIsDiscountable(Boolean isDiscountable) {
        this.isDiscountable = isDiscountable;
    }

    public String getFulfillmentSystemSku() {
        return fulfillmentSystemSku;
    }

    public void setFulfillmentSystemSku(String fulfillmentSystemSku) {
        this.fulfillmentSystemSku = fulfillmentSystemSku;
    }

    public String getSmartExclusionMessage() {
        return smartExclusionMessage;
    }

    public void setSmartExclusionMessage(String smartExclusionMessage) {
        this.smartExclusionMessage = smartExclusionMessage;
    }

    /**
     * Unlike the other Boolean getters, this one folds null into false and so never returns null:
     * a missing IsSmartExclusion key reads as false.
     */
    public Boolean isSmartExclusion() {
        return ((isSmartExclusion != null) && (isSmartExclusion));
    }

    /**
     * Stores the argument as given, including null, which isSmartExclusion then reports as false.
     */
    public void setSmartExclusion(Boolean smartExclusion) {
        isSmartExclusion = smartExclusion;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each boxed value with its type and writes a null marker for null, so
        // nullable numbers and flags survive the round trip; the constructor must call readValue
        // at the same position.
        dest.writeValue(this.itemId);
        dest.writeValue(this.inStock);
        dest.writeValue(this.upCharge);
        // Strings go through writeString, which also accepts null, and must be read back with
        // readString rather than readValue.
        dest.writeString(this.size);
        dest.writeValue(this.productId);
        dest.writeValue(this.retailPrice);
        dest.writeValue(this.clearancePrice);
        dest.writeValue(this.salePrice);
        dest.writeValue(this.quantityOnHand);
        dest.writeValue(this.sortOrder);
        dest.writeValue(this.weight);
        dest.writeValue(this.isTaxable);
        dest.writeValue(this.isDiscountable);
        dest.writeString(this.fulfillmentSystemSku);
        dest.writeString(this.inventoryUrgencyMessage);
        dest.writeValue(this.isSmartExclusion);
        dest.writeString(this.smartExclusionMessage);
    }

    /**
     * No-argument constructor, used to create an empty item, for example by Gson before it fills
     * the fields from JSON.
     */
    public MapiProductItem() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them, because a Parcel holds no field
     * names. Adding or reordering a field on one side shifts every later read onto the wrong data:
     * swapping size and upCharge here, for example, would read the size string where a Float is
     * expected.
     */
    protected MapiProductItem(Parcel in) {
        // Each readValue result is cast back to its boxed type; a null written earlier comes back
        // as null, so the cast also passes for missing values.
        this.itemId = (Long) in.readValue(Long.class.getClassLoader());
        this.inStock = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.upCharge = (Float) in.readValue(Float.class.getClassLoader());
        this.size = in.readString();
        this.productId = (Long) in.readValue(Long.class.getClassLoader());
        this.retailPrice = (Float) in.readValue(Float.class.getClassLoader());
        this.clearancePrice = (Float) in.readValue(Float.class.getClassLoader());
        this.salePrice = (Float) in.readValue(Float.class.getClassLoader());
        this.quantityOnHand = (Integer) in.readValue(Integer.class.getClassLoader());
        this.sortOrder = (Integer) in.readValue(Integer.class.getClassLoader());
        this.weight = (Float) in.readValue(Float.class.getClassLoader());
        this.isTaxable = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.isDiscountable = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.fulfillmentSystemSku = in.readString();
        this.inventoryUrgencyMessage = in.readString();
        this.isSmartExclusion = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.smartExclusionMessage = in.readString();
    }

    /**
     * Android looks up this public static CREATOR to rebuild items, and arrays of items, from a
     * Parcel.
     */
    public static final Parcelable.Creator<MapiProductItem> CREATOR = new Parcelable.Creator<MapiProductItem>() {
        @Override
        public MapiProductItem createFromParcel(Parcel source) {
            return new MapiProductItem(source);
        }

        @Override
        public MapiProductItem[] newArray(int size) {
            // Allocates an array of nulls of the requested length for the framework to fill.
            return new MapiProductItem[size];
        }
    };
}
