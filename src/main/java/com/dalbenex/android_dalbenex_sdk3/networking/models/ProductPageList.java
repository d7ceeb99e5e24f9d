/*
 * Holds one page of product results: counts, the products on this page, a page type, an optional
 * current page number, a featured product and guided-navigation data. Gson fills it using the
 * names in Fields. The Parcelable methods copy the same seven values in one fixed order,
 * delegating products to MapiProduct and the nested objects to their own Parcelable code.
 * PageSection.hasItemsOrSearchResults reads productCount from here to decide whether results
 * exist.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProductPageList extends BaseNetworkingModel implements Parcelable {
    /**
     * Primitive int, so a missing ProductCount key leaves 0; PageSection checks this value, not
     * the size of products.
     */
    @SerializedName(Fields.PRODUCT_COUNT)
    protected int productCount;

    @SerializedName(Fields.PAGE_COUNT)
    protected int pageCount;

    @SerializedName(Fields.PRODUCTS)
    protected List<MapiProduct> products;

    @SerializedName(Fields.PAGE_TYPE)
    protected String pageType;

    /**
     * Boxed, so an absent CurrentPageNumber stays null rather than becoming 0.
     */
    @SerializedName(Fields.CURRENT_PAGE_NUMBER)
    protected Integer currentPageNumber;

    @SerializedName(Fields.FEATURED_PRODUCT)
    protected MapiProduct featuredProduct;

    @SerializedName(Fields.GUIDED_NAVIGATION)
    protected GuidedNavigation guidedNavigation;

    public int getProductCount() {
        return productCount;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public List<MapiProduct> getProducts() {
        return products;
    }

    public void setProducts(List<MapiProduct> products) {
        this.products = products;
    }

    public String getPageType() {
        return pageType;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public Integer getCurrentPageNumber() {
        return currentPageNumber;
    }

    public void setCurrentPageNumber(Integer currentPageNumber) {
        this.currentPageNumber = currentPageNumber;
    }

    public MapiProduct getFeaturedProduct() {
        return featuredProduct;
    }

    public void setFeaturedProduct(MapiProduct featuredProduct) {
        this.featuredProduct = featuredProduct;
    }

    public GuidedNavigation getGuidedNavigation() {
        return guidedNavigation;
    }

    public void setGuidedNavigation(GuidedNavigation guidedNavigation) {
        this.guidedNavigation = guidedNavigation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor, since values are read
        // back by position.
        dest.writeInt(this.productCount);
        dest.writeInt(this.pageCount);
        dest.writeTypedList(this.products);
        dest.writeString(this.pageType);
        // writeValue records a type marker before the number, so a null page number survives the
        // round trip; the constructor casts readValue back to Integer.
        dest.writeValue(this.currentPageNumber);
        // A null featured product or navigation object is written as a null class name and read
        // back as null.
        dest.writeParcelable(this.featuredProduct, flags);
        dest.writeParcelable(this.guidedNavigation, flags);
    }

    public ProductPageList() {
    }

    protected ProductPageList(Parcel in) {
        this.productCount = in.readInt();
        this.pageCount = in.readInt();
        this.products = in.createTypedArrayList(MapiProduct.CREATOR);
        this.pageType = in.readString();
        // Pairs with writeValue above; the cast would fail if the slot held anything but an
        // Integer or null.
        this.currentPageNumber = (Integer) in.readValue(Integer.class.getClassLoader());
        this.featuredProduct = in.readParcelable(MapiProduct.class.getClassLoader());
        this.guidedNavigation = in.readParcelable(GuidedNavigation.class.getClassLoader());
    }

    public static final Parcelable.Creator<ProductPageList> CREATOR = new Parcelable.Creator<ProductPageList>() {
        @Override
        public ProductPageList createFromParcel(Parcel source) {
            return new ProductPageList(source);
        }

        @Override
        public ProductPageList[] newArray(int size) {
            return new ProductPageList[size];
        }
    };

    /**
     * Protected, so only this package and subclasses can reference these JSON names.
     */
    protected static class Fields {

        public static final String PAGE_TYPE = "PageType";
        public static final String CURRENT_PAGE_NUMBER = "CurrentPageNumber";
        public static final String PRODUCTS = "Products";
        public static final String PAGE_COUNT = "PageCount";
        public static final String PRODUCT_COUNT = "ProductCount";
        public static final String PAGE_SIZE = "PageSize";
        public static final String FEATURED_PRODUCT = "FeaturedProduct";
        public static final String GUIDED_NAVIGATION = "GuidedNavigation";
    }

}
