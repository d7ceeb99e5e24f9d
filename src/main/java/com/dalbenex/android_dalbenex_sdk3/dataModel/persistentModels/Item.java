package com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.dalbenex.orm.annotation.Ignore;
import com.dalbenex.orm.annotation.Unique;

import java.math.BigDecimal;
import java.util.List;

/**
 * One size of a product, with its own prices and stock. Linked to its product by productId.
 */
public class Item extends DalbenexPersistentModel implements Parcelable {
    /**
     * One row per item id, so fetched items update their rows.
     */
    @Unique
    private long itemId;
    private long productId;
    private String size;
    private BigDecimal retailPrice;
    private BigDecimal salePrice;
    private BigDecimal clearancePrice;
    private int quantityOnHand;
    private boolean inStock;
    private boolean smartExclusion;
    private String urgencyMessage;
    private int sortOrder;

    /**
     * Not stored. getProduct loads it by productId.
     */
    @Ignore
    private Product product;

    public Item() {
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public BigDecimal getRetailPrice() {
        return retailPrice;
    }

    public void setRetailPrice(BigDecimal retailPrice) {
        this.retailPrice = retailPrice;
    }

    public BigDecimal getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(BigDecimal salePrice) {
        this.salePrice = salePrice;
    }

    public void setClearancePrice(BigDecimal clearancePrice) {
        this.clearancePrice = clearancePrice;
    }

    public int getQuantityOnHand() {
        return quantityOnHand;
    }

    public void setQuantityOnHand(int quantityOnHand) {
        this.quantityOnHand = quantityOnHand;
    }

    public boolean isInStock() {
        return inStock;
    }

    public void setInStock(boolean inStock) {
        this.inStock = inStock;
    }

    public boolean isSmartExclusion() {
        return smartExclusion;
    }

    public void setSmartExclusion(boolean smartExclusion) {
        this.smartExclusion = smartExclusion;
    }

    public String getUrgencyMessage() {
        return urgencyMessage;
    }

    public void setUrgencyMessage(String urgencyMessage) {
        this.urgencyMessage = urgencyMessage;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * Loaded by productId on first use and cached. Null while no such product is stored; a
     * missing product is looked up again on the next call.
     */
    @Nullable
    public Product getProduct() {
        if (product == null) {
            List<Product> products = find(Product.class, "product_id = ?", Long.toString(productId));
            if (products.size() > 0) {
                product = products.get(0);
            }
        }
        return product;
    }

    /**
     * Only the cached product changes; productId stays as it is.
     */
    public void setProduct(Product product) {
        this.product = product;
    }

    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel in) {
            return new Item(in);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };

    /**
     * The read order must match writeToParcel. The row id and the cached product are not
     * parceled; getProduct loads the product again.
     */
    protected Item(Parcel in) {
        itemId = in.readLong();
        productId = in.readLong();
        size = in.readString();
        retailPrice = (BigDecimal) in.readSerializable();
        salePrice = (BigDecimal) in.readSerializable();
        clearancePrice = (BigDecimal) in.readSerializable();
        quantityOnHand = in.readInt();
        inStock = in.readByte() != 0;
        smartExclusion = in.readByte() != 0;
        urgencyMessage = in.readString();
        sortOrder = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(itemId);
        dest.writeLong(productId);
        dest.writeString(size);
        dest.writeSerializable(retailPrice);
        dest.writeSerializable(salePrice);
        dest.writeSerializable(clearancePrice);
        dest.writeInt(quantityOnHand);
        dest.writeByte((byte) (inStock ? 1 : 0));
        dest.writeByte((byte) (smartExclusion ? 1 : 0));
        dest.writeString(urgencyMessage);
        dest.writeInt(sortOrder);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
