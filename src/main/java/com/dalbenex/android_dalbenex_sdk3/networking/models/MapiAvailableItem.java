/*
 * Holds one available item with its own id and a product id, stock state, several prices,
 * quantity, sort position, weight, tax and discount flags and a SKU, which Gson maps from JSON
 * keys and Android moves as a Parcel. writeToParcel and the Parcel constructor encode all fourteen
 * fields in one fixed order, so a new field must be added at the same position in both. Booleans
 * travel as single bytes, and the two ids as tagged values so that null survives.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MapiAvailableItem extends BaseNetworkingModel implements Parcelable {

    protected static class Fields {
        public static final String ITEM_ID = "ItemId";
        public static final String PRODUCT_ID = "ProductId";
        public static final String IN_STOCK = "InStock";
        public static final String UP_CHARGE = "UpCharge";
        public static final String SIZE = "Size";
        public static final String RETAIL_PRICE = "RetailPrice";
        public static final String CLEARANCE_PRICE = "ClearancePrice";
        public static final String SALE_PRICE = "SalePrice";
        public static final String QUANTITY_ON_HAND = "QuantityOnHand";
        public static final String SORT_ORDER = "SortOrder";
        public static final String WEIGHT = "Weight";
        public static final String IS_TAXABLE = "IsTaxable";
        public static final String IS_DISCOUNTABLE = "IsDiscountable";
        public static final String FULFILLMENT_SYSTEM_SKU = "FulfillmentSystemSKU";
    }

    /**
     * Declared as Long rather than long, so a missing ItemId stays null instead of becoming 0.
     */
    @SerializedName(Fields.ITEM_ID)
    protected Long itemId;

    @SerializedName(Fields.PRODUCT_ID)
    protected Long productId;

    /**
     * A missing InStock key leaves false, which looks the same as an explicit false in the JSON.
     */
    @SerializedName(Fields.IN_STOCK)
    protected boolean inStock;

    /**
     * Each price-like double defaults to 0.0 when its key is absent. The class never combines
     * upCharge with the other prices, so any total is left to callers.
     */
    @SerializedName(Fields.UP_CHARGE)
    protected double upCharge;

    @SerializedName(Fields.SIZE)
    protected String size;

    @SerializedName(Fields.RETAIL_PRICE)
    protected double retailPrice;

    @SerializedName(Fields.CLEARANCE_PRICE)
    protected double clearancePrice;

    @SerializedName(Fields.SALE_PRICE)
    protected double salePrice;

    @SerializedName(Fields.QUANTITY_ON_HAND)
    protected int quantityOnHand;

    @SerializedName(Fields.SORT_ORDER)
    protected int sortOrder;

    @SerializedName(Fields.WEIGHT)
    protected double weight;

    @SerializedName(Fields.IS_TAXABLE)
    protected boolean isTaxable;

    @SerializedName(Fields.IS_DISCOUNTABLE)
    protected boolean isDiscountable;

    /**
     * The JSON key FulfillmentSystemSKU fills a field named sku, so the getter and setter use the
     * short name while the key in the JSON stays the long one.
     */
    @SerializedName(Fields.FULFILLMENT_SYSTEM_SKU)
    protected String sku;


    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    public Long getProductId() {
        return productId;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public boolean isInStock() {
        return inStock;
    }

    public void setInStock(boolean inStock) {
        this.inStock = inStock;
    }

    public double getUpCharge() {
        return upCharge;
    }

    public void setUpCharge(double upCharge) {
        this.upCharge = upCharge;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public double getRetailPrice() {
        return retailPrice;
    }

    public void setRetailPrice(double retailPrice) {
        this.retailPrice = retailPrice;
    }

    public double getClearancePrice() {
        return clearancePrice;
    }

    public void setClearancePrice(double clearancePrice) {
        this.clearancePrice = clearancePrice;
    }

    public double getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(double salePrice) {
        this.salePrice = salePrice;
    }

    public int getQuantityOnHand() {
        return quantityOnHand;
    }

    public void setQuantityOnHand(int quantityOnHand) {
        this.quantityOnHand = quantityOnHand;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    /**
     * For the boolean field isTaxable the accessors are isTaxable and setTaxable. The setter can
     * assign without this. because its parameter name differs from the field name.
     */
    public boolean isTaxable() {
        return isTaxable;
    }

    public void setTaxable(boolean taxable) {
        isTaxable = taxable;
    }

    public boolean isDiscountable() {
        return isDiscountable;
    }

    public void setDiscountable(boolean discountable) {
        isDiscountable = discountable;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    // Parcelable

    public MapiAvailableItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue writes a type tag and allows null, so a missing itemId or productId comes
        // back as null after the round trip. writeLong would throw on null when unboxing.
        dest.writeValue(this.itemId);
        dest.writeValue(this.productId);
        // Each boolean is stored as one byte, 1 for true and 0 for false, and the reader turns any
        // nonzero byte back into true.
        dest.writeByte(this.inStock ? (byte) 1 : (byte) 0);
        dest.writeDouble(this.upCharge);
        dest.writeString(this.size);
        dest.writeDouble(this.retailPrice);
        dest.writeDouble(this.clearancePrice);
        dest.writeDouble(this.salePrice);
        dest.writeInt(this.quantityOnHand);
        dest.writeInt(this.sortOrder);
        dest.writeDouble(this.weight);
        dest.writeByte(this.isTaxable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isDiscountable ? (byte) 1 : (byte) 0);
        dest.writeString(this.sku);
    }

    protected MapiAvailableItem(Parcel in) {
        this.itemId = (Long) in.readValue(Long.class.getClassLoader());
        this.productId = (Long) in.readValue(Long.class.getClassLoader());
        // The reads mirror writeToParcel field by field: after the two ids come the inStock byte
        // and then the upCharge double. Moving any one read would decode every later field from
        // the wrong bytes.
        this.inStock = in.readByte() != 0;
        this.upCharge = in.readDouble();
        this.size = in.readString();
        this.retailPrice = in.readDouble();
        this.clearancePrice = in.readDouble();
        this.salePrice = in.readDouble();
        this.quantityOnHand = in.readInt();
        this.sortOrder = in.readInt();
        this.weight = in.readDouble();
        this.isTaxable = in.readByte() != 0;
        this.isDiscountable = in.readByte() != 0;
        this.sku = in.readString();
    }

    /**
     * Android uses this CREATOR to rebuild instances and arrays from a parcel. createFromParcel
     * hands the parcel to the protected constructor above.
     */
    public static final Creator<MapiAvailableItem> CREATOR = new Creator<MapiAvailableItem>() {
        @Override
        public MapiAvailableItem createFromParcel(Parcel source) {
            return new MapiAvailableItem(source);
        }

        @Override
        public MapiAvailableItem[] newArray(int size) {
            return new MapiAvailableItem[size];
        }
    };
}
