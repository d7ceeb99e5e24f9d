/*
 * A color choice for a product, made of a name, a hex color code and an image. productId names the
 * product that owns the swatch, and linkedProductId names a second product that is looked up the
 * same way. Products are queried by product_id on every call, with nothing cached, and the swatch
 * can travel through a Parcel.
 */
package com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ColorSwatch extends DalbenexPersistentModel implements Parcelable {

    private long linkedProductId;
    private String name;
    private String hexColorCode;
    private String imageUrl;
    private long productId;

    public long getLinkedProductId() {
        return linkedProductId;
    }

    public void setLinkedProductId(long id) {
        this.linkedProductId = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHexColorCode() {
        return this.hexColorCode;
    }

    public void setHexColorCode(String hexColorCode) {
        this.hexColorCode = hexColorCode;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Product getProduct(){
        // Nothing is cached, so each call queries by product_id with a limit of one. If no product
        // matches, get(0) throws IndexOutOfBoundsException.
        List<Product> query = find(Product.class, "product_id = ?", new String[]{Long.toString(this.productId)}, null, null, "1");
        return query.get(0);
    }

    public void setProduct(Product product) {
        // Rejects a null product and a product whose productId is 0, the unset default. Only the
        // id is kept, not the object.
        if(product == null || product.getProductId() == 0) throw new IllegalStateException("Product must have a product ID set before setting it as the product of a color swatch");
        this.productId = product.getProductId();
    }

    public Product getLinkedProduct() {
        // Works like getProduct but matches on linkedProductId, and it throws in the same way when
        // no row matches.
        List<Product> query = find(Product.class, "product_id = ?", new String[]{Long.toString(this.linkedProductId)}, null, null, "1");
        return query.get(0);
    }

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Parcelable implementation
    ///////////////////////////////////////////////////////////////////////////

    // this is used to regenerate your object. All Parcelables must have a CREATOR that implements these two methods
    public static final Creator<ColorSwatch> CREATOR = new Creator<ColorSwatch>() {
        @Override
        public ColorSwatch createFromParcel(Parcel in) {
            return new ColorSwatch(in);
        }

        @Override
        public ColorSwatch[] newArray(int size) {
            return new ColorSwatch[size];
        }
    };

    public ColorSwatch() {}

    /**
     * Reads fields in exactly the order that writeToParcel writes them: a long, three strings,
     * then a long. Changing one order without the other shifts every later value. Only these five
     * fields travel, so the copy has no row id or dalbenexId.
     */
    protected ColorSwatch(Parcel in) {
        linkedProductId = in.readLong();
        name = in.readString();
        hexColorCode = in.readString();
        imageUrl = in.readString();
        productId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(linkedProductId);
        dest.writeString(name);
        dest.writeString(hexColorCode);
        dest.writeString(imageUrl);
        dest.writeLong(productId);
    }
}
