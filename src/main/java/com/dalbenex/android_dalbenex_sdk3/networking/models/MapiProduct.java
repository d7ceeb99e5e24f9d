/*
 * Carries one product from a JSON response and lets it be passed between Android components inside
 * a Parcel. Gson fills the fields from the keys in the nested Fields class, accepting "ProductID"
 * as an alternate for "ProductId". Nested arrays become lists of MapiProductItem,
 * MapiCustomOption, MapiCustomOptionPlayer, MapiCategory, MapiColorSwatch and further MapiProduct
 * objects. writeToParcel and the Parcel constructor must stay in lockstep, writing and reading the
 * same values in the same order, and CREATOR sends unparcelling to that constructor. Boxed fields
 * use null to mean the key was missing, while the three primitive prices fall back to 0.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MapiProduct extends BaseNetworkingModel implements Parcelable {
    /**
     * Gson reads either "ProductId" or "ProductID" into this field, but it writes only "ProductId"
     * when serializing. The boxed Long stays null if neither key is present.
     */
    @SerializedName(value = Fields.PRODUCTID, alternate = Fields.PRODUCT_ID)
    protected Long productId;

    @SerializedName(Fields.PRODUCT_NAME)
    protected String productName;

    /**
     * These three prices are primitive doubles, so a missing key gives 0.0. A caller cannot tell
     * an absent price from a real zero.
     */
    @SerializedName(Fields.RETAIL_PRICE)
    protected double retailPrice;

    @SerializedName(Fields.SALE_PRICE)
    protected double salePrice;

    @SerializedName(Fields.CLEARANCE_PRICE)
    protected double clearancePrice;

    @SerializedName(Fields.DESCRIPTION)
    protected String description;

    @SerializedName(Fields.BULLETS)
    protected String bullets;

    @SerializedName(Fields.STOCK_STATUS)
    protected String stockStatus;

    @SerializedName(Fields.RECEIVE_MESSAGE)
    protected String receiveMessage;

    @SerializedName(Fields.ALTERNATE_IMAGES)
    protected List<String> alternateImages;

    @SerializedName(Fields.ITEMS)
    protected List<MapiProductItem> items;

    @SerializedName(Fields.SIZE_CHART_KEY)
    protected String sizeChartKey;

    @SerializedName(Fields.CUSTOM_OPTIONS)
    protected List<MapiCustomOption> mapiCustomOptions;

    /**
     * The JSON key for this list is "Roster", not a name built from the field, so the mapping has
     * to be changed in Fields rather than guessed from the field name.
     */
    @SerializedName(Fields.CUSTOM_OPTION_PLAYERS)
    protected List<MapiCustomOptionPlayer> mapiCustomOptionPlayers;

    /**
     * This list holds more MapiProduct objects, so both Gson and the Parcel code process the same
     * type recursively for each related product.
     */
    @SerializedName(Fields.RELATED_PRODUCTS)
    protected List<MapiProduct> relatedProducts;

    @SerializedName(Fields.IMAGE_URL)
    protected String imageUrl;

    @SerializedName(Fields.CATEGORIES)
    protected List<MapiCategory> categories;

    @SerializedName(Fields.COLOR_SWATCHES)
    protected List<MapiColorSwatch> colorSwatches;

    @SerializedName(Fields.LEAGUES)
    protected List<String> leagues;

    @SerializedName(Fields.TEAMS)
    protected List<String> teams;

    @SerializedName(Fields.WEBURL)
    protected String webURL;

    /**
     * A boxed Boolean lets three states come through: true, false, and null when the key is
     * absent.
     */
    @SerializedName(Fields.HIDE_PRODUCT_PRICE)
    protected Boolean hideProductPrice;

    @SerializedName(Fields.MORE_INFO)
    protected String moreInfo;

    /**
     * "ShippingMessage" (a single string) and "ShippingMessages" (a list, next field) are separate
     * keys and are filled independently.
     */
    @SerializedName(Fields.SHIPPING_MESSAGE)
    String specialShippingMessage;

    @SerializedName(Fields.SHIPPING_MESSAGES)
    protected List<String> shippingMessages;

    @SerializedName(Fields.VIBRANCY_TOP_SELLING_MESSAGE)
    protected String vibrancyTopSellingMessage;

    @SerializedName(Fields.INVENTORY_URGENCY_MESSAGE)
    protected String inventoryUrgencyMessage;

    @SerializedName(Fields.SHIP_DETAILS_ID)
    protected Integer shipDetailsId;

    /**
     * The JSON key is "SmartExclusionToolTipMessage", which is spelled differently from the
     * constant's name. Any change has to match the server key, not the constant.
     */
    @SerializedName(Fields.SMART_EXCLUSIONS_TOOLTIP_MESSAGE)
    protected String smartExclusionsTooltipMessage;

    @SerializedName(Fields.BRAND)
    protected String brand;

    @SerializedName(Fields.DERIVED_EXCLUSIONS)
    protected Integer derivedExclusions;

    @SerializedName(Fields.IS_GTGT)
    protected Boolean isGtgt;

    @SerializedName(Fields.IS_PROMOTION_DISCOUNT_LIMITED)
    protected Boolean isPromotionDiscountLimited;

    @SerializedName(Fields.PROMOTION_DISCOUNT_LIMIT)
    protected Double promotionDiscountLimit;

    /**
     * The key is "IsOnSale" while the field is onSale. Gson maps them only through this
     * annotation, so renaming the field does not change the JSON.
     */
    @SerializedName(Fields.IS_ON_SALE)
    protected Boolean onSale;

    public String getInventoryUrgencyMessage() {
        return inventoryUrgencyMessage;
    }

    public void setInventoryUrgencyMessage(String inventoryUrgencyMessage) {
        this.inventoryUrgencyMessage = inventoryUrgencyMessage;
    }

    public String getVibrancyTopSellingMessage() {
        return vibrancyTopSellingMessage;
    }

    public void setVibrancyTopSellingMessage(String vibrancyTopSellingMessage) {
        this.vibrancyTopSellingMessage = vibrancyTopSellingMessage;
    }

    public List<MapiColorSwatch> getColorSwatches() {
        return colorSwatches;
    }

    public void setColorSwatches(List<MapiColorSwatch> colorSwatches) {
        this.colorSwatches = colorSwatches;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBullets() {
        return bullets;
    }

    public void setBullets(String bullets) {
        this.bullets = bullets;
    }

    public String getStockStatus() {
        return stockStatus;
    }

    public void setStockStatus(String stockStatus) {
        this.stockStatus = stockStatus;
    }

    public String getReceiveMessage() {
        return receiveMessage;
    }

    public void setReceiveMessage(String receiveMessage) {
        this.receiveMessage = receiveMessage;
    }

    public List<String> getAlternateImages() {
        return alternateImages;
    }

    public void setAlternateImages(List<String> alternateImages) {
        this.alternateImages = alternateImages;
    }

    public List<MapiProductItem> getItems() {
        return items;
    }

    public void setItems(List<MapiProductItem> items) {
        this.items = items;
    }

    public String getSizeChartKey() {
        return sizeChartKey;
    }

    public void setSizeChartKey(String sizeChartKey) {
        this.sizeChartKey = sizeChartKey;
    }

    public List<MapiCustomOption> getMapiCustomOptions() {
        return mapiCustomOptions;
    }

    public void setMapiCustomOptions(List<MapiCustomOption> mapiCustomOptions) {
        this.mapiCustomOptions = mapiCustomOptions;
    }

    public List<MapiCustomOptionPlayer> getMapiCustomOptionPlayers() {
        return mapiCustomOptionPlayers;
    }

    public void setMapiCustomOptionPlayers(List<MapiCustomOptionPlayer> mapiCustomOptionPlayers) {
        this.mapiCustomOptionPlayers = mapiCustomOptionPlayers;
    }

    public List<MapiProduct> getRelatedProducts() {
        return relatedProducts;
    }

    public void setRelatedProducts(List<MapiProduct> relatedProducts) {
        this.relatedProducts = relatedProducts;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public List<MapiCategory> getCategories() {
        return categories;
    }

    public void setCategories(List<MapiCategory> categories) {
        this.categories = categories;
    }

    public List<String> getLeagues() {
        return leagues;
    }

    public void setLeagues(List<String> leagues) {
        this.leagues = leagues;
    }

    public List<String> getTeams() {
        return teams;
    }

    public void setTeams(List<String> teams) {
        this.teams = teams;
    }

    public String getWebURL() {
        return webURL;
    }

    public void setWebURL(String webURL) {
        this.webURL = webURL;
    }

    /**
     * The result can be null when the key was missing. Unboxing it directly, for example in an if
     * condition, throws a NullPointerException.
     */
    public Boolean getHideProductPrice() {
        return hideProductPrice;
    }

    public void setHideProductPrice(Boolean hideProductPrice) {
        this.hideProductPrice = hideProductPrice;
    }

    public String getMoreInfo() {
        return moreInfo;
    }

    public void setMoreInfo(String moreInfo) {
        this.moreInfo = moreInfo;
    }

    public String getSpecialShippingMessage() {
        return specialShippingMessage;
    }

    public void setSpecialShippingMessage(String specialShippingMessage) {
        this.specialShippingMessage = specialShippingMessage;
    }

    public List<String> getShippingMessages() {
        return shippingMessages;
    }

    public void setShippingMessages(List<String> shippingMessages) {
        this.shippingMessages = shippingMessages;
    }

    public String getSmartExclusionsTooltipMessage() {
        return smartExclusionsTooltipMessage;
    }

    public void setSmartExclusionsTooltipMessage(String smartExclusionsTooltipMessage) {
        this.smartExclusionsTooltipMessage = smartExclusionsTooltipMessage;
    }

    public Long getProductId() {
        return productId;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public double getRetailPrice() {
        return retailPrice;
    }

    public void setRetailPrice(double retailPrice) {
        this.retailPrice = retailPrice;
    }

    public double getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(double salePrice) {
        this.salePrice = salePrice;
    }

    public double getClearancePrice() {
        return clearancePrice;
    }

    public void setClearancePrice(double clearancePrice) {
        this.clearancePrice = clearancePrice;
    }

    public Integer getShipDetailsId() {
        return shipDetailsId;
    }

    public void setShipDetailsId(Integer shipDetailsId) {
        this.shipDetailsId = shipDetailsId;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public Integer getDerivedExclusions() {
        return derivedExclusions;
    }

    public void setDerivedExclusions(Integer derivedExclusions) {
        this.derivedExclusions = derivedExclusions;
    }

    /**
     * Like the other boxed flags, this can return null, so callers comparing it with true should
     * use Boolean.TRUE.equals rather than unboxing.
     */
    public Boolean getIsGtgt() {
        return isGtgt;
    }

    public void setIsGtgt(Boolean gtgt) {
        isGtgt = gtgt;
    }

    /**
     * The getter drops the "Is" prefix of the field isPromotionDiscountLimited. It still returns
     * the boxed value, which is null when the key was absent.
     */
    public Boolean getPromotionDiscountLimited() {
        return isPromotionDiscountLimited;
    }

    public void setPromotionDiscountLimited(Boolean promotionDiscountLimited) {
        isPromotionDiscountLimited = promotionDiscountLimited;
    }

    /**
     * Marked nullable because the Double stays null whenever "PromotionDiscountLimit" is missing
     * from the JSON or was null in the Parcel.
     */
    @Nullable
    public Double getPromotionDiscountLimit() {
        return promotionDiscountLimit;
    }

    public void setPromotionDiscountLimit(Double promotionDiscountLimit) {
        this.promotionDiscountLimit = promotionDiscountLimit;
    }

    /**
     * The name starts with "is" but the return type is a boxed Boolean, so the value can be null
     * and must not be unboxed blindly.
     */
    public Boolean isOnSale() {
        return onSale;
    }

    public void setOnSale(Boolean onSale) {
        this.onSale = onSale;
    }

    /**
     * Declared explicitly because defining the Parcel constructor removes the implicit no-argument
     * one. Gson uses it when present, and callers use it to build an empty product.
     */
    public MapiProduct() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used for boxed fields so that null is written with a type tag and comes
        // back as null, where writeLong would need a non-null value.
        dest.writeValue(this.productId);
        dest.writeString(this.productName);
        // Primitive doubles are written raw, so they must be read back with readDouble at the same
        // position.
        dest.writeDouble(this.retailPrice);
        dest.writeDouble(this.salePrice);
        dest.writeDouble(this.clearancePrice);
        dest.writeString(this.description);
        dest.writeString(this.bullets);
        dest.writeString(this.stockStatus);
        dest.writeString(this.receiveMessage);
        // writeStringList records a null list distinctly from an empty one, and
        // createStringArrayList in the constructor turns it back into null or an empty list.
        dest.writeStringList(this.alternateImages);
        // writeTypedList calls writeToParcel on each element, so every element type must be
        // Parcelable and must expose a CREATOR for the matching createTypedArrayList.
        dest.writeTypedList(this.items);
        dest.writeString(this.sizeChartKey);
        dest.writeTypedList(this.mapiCustomOptions);
        dest.writeTypedList(this.mapiCustomOptionPlayers);
        // Related products are written through this same method, so each nested product adds its
        // own full sequence of values inside this one.
        dest.writeTypedList(this.relatedProducts);
        dest.writeString(this.imageUrl);
        dest.writeTypedList(this.categories);
        dest.writeTypedList(this.colorSwatches);
        dest.writeStringList(this.leagues);
        dest.writeStringList(this.teams);
        dest.writeString(this.webURL);
        dest.writeValue(this.hideProductPrice);
        dest.writeString(this.moreInfo);
        dest.writeString(this.specialShippingMessage);
        dest.writeStringList(this.shippingMessages);
        dest.writeString(this.vibrancyTopSellingMessage);
        dest.writeString(this.inventoryUrgencyMessage);
        dest.writeValue(this.shipDetailsId);
        dest.writeString(this.smartExclusionsTooltipMessage);
        // brand is written in the same order as the constructor's readString for brand, right
        // after the tooltip message.
        dest.writeString(brand);
        dest.writeValue(this.derivedExclusions);
        dest.writeValue(this.isGtgt);
        dest.writeValue(this.isPromotionDiscountLimited);
        dest.writeValue(this.promotionDiscountLimit);
        // isGtgt is written a second time at this position. The constructor reads a Boolean here
        // as well, so keeping both sides identical preserves alignment for onSale, the last value.
        dest.writeValue(this.isGtgt);
        dest.writeValue(this.onSale);

    }

    /**
     * Rebuilds a product by reading values in exactly the order writeToParcel wrote them. Each
     * typed list is created through the element type's CREATOR, and boxed values are cast back
     * from readValue.
     */
    protected MapiProduct(Parcel in) {
        // readValue returns the Long, or null if null was written. The class loader argument is
        // what readValue needs to resolve the value's type.
        this.productId = (Long) in.readValue(Long.class.getClassLoader());
        this.productName = in.readString();
        this.retailPrice = in.readDouble();
        this.salePrice = in.readDouble();
        this.clearancePrice = in.readDouble();
        this.description = in.readString();
        this.bullets = in.readString();
        this.stockStatus = in.readString();
        this.receiveMessage = in.readString();
        // Gives null when a null list was written, or a new ArrayList otherwise. The same holds
        // for every createStringArrayList and createTypedArrayList call below.
        this.alternateImages = in.createStringArrayList();
        this.items = in.createTypedArrayList(MapiProductItem.CREATOR);
        this.sizeChartKey = in.readString();
        this.mapiCustomOptions = in.createTypedArrayList(MapiCustomOption.CREATOR);
        this.mapiCustomOptionPlayers = in.createTypedArrayList(MapiCustomOptionPlayer.CREATOR);
        // Uses this class's own CREATOR, so each related product is rebuilt by a recursive call to
        // this constructor.
        this.relatedProducts = in.createTypedArrayList(MapiProduct.CREATOR);
        this.imageUrl = in.readString();
        this.categories = in.createTypedArrayList(MapiCategory.CREATOR);
        this.colorSwatches = in.createTypedArrayList(MapiColorSwatch.CREATOR);
        this.leagues = in.createStringArrayList();
        this.teams = in.createStringArrayList();
        this.webURL = in.readString();
        this.hideProductPrice = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.moreInfo = in.readString();
        this.specialShippingMessage = in.readString();
        this.shippingMessages = in.createStringArrayList();
        this.vibrancyTopSellingMessage = in.readString();
        this.inventoryUrgencyMessage = in.readString();
        this.shipDetailsId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.smartExclusionsTooltipMessage = in.readString();
        this.brand = in.readString();
        this.derivedExclusions = (Integer) in.readValue(Integer.class.getClassLoader());
        this.isGtgt = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.isPromotionDiscountLimited = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.promotionDiscountLimit = (Double) in.readValue(Double.class.getClassLoader());
        // This second Boolean read matches the second isGtgt write and overwrites the field with
        // the same value. Removing it alone would make onSale read the wrong slot.
        this.isGtgt = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.onSale = (Boolean) in.readValue(Boolean.class.getClassLoader());

    }

    /**
     * Android finds this static field by name when unparcelling. createFromParcel passes the
     * Parcel to the protected constructor, and newArray allocates arrays of the requested size for
     * typed array reads.
     */
    public static final Parcelable.Creator<MapiProduct> CREATOR = new Parcelable.Creator<MapiProduct>() {
        @Override
        public MapiProduct createFromParcel(Parcel source) {
            return new MapiProduct(source);
        }

        @Override
        public MapiProduct[] newArray(int size) {
            return new MapiProduct[size];
        }
    };

    /**
     * Holds the exact JSON keys used by the SerializedName annotations above. PRODUCT_ID and
     * PRODUCTID differ only in the case of the final "d", and Gson treats them as two distinct
     * keys.
     */
    protected static class Fields {
        static final String PRODUCT_ID = "ProductID";
        static final String PRODUCTID = "ProductId";
        static final String PRODUCT_NAME = "ProductName";
        static final String RETAIL_PRICE = "RetailPrice";
        static final String SALE_PRICE = "SalePrice";
        static final String CLEARANCE_PRICE = "ClearancePrice";
        static final String DESCRIPTION = "Description";
        static final String BULLETS = "Bullets";
        static final String STOCK_STATUS = "StockStatus";
        static final String RECEIVE_MESSAGE = "ReceiveMessage";
        static final String ALTERNATE_IMAGES = "AlternateImages";
        static final String ITEMS = "Items";
        static final String SIZE_CHART_KEY = "SizeChartKey";
        static final String CUSTOM_OPTIONS = "CustomOptions";
        static final String CUSTOM_OPTION_PLAYERS = "Roster";
        static final String RELATED_PRODUCTS = "RelatedProducts";
        static final String IMAGE_URL = "ImageUrl";
        static final String CATEGORIES = "Categories";
        static final String COLOR_SWATCHES = "ColorSwatches";
        static final String LEAGUES = "Leagues";
        static final String TEAMS = "Teams";
        static final String WEBURL = "WebURL";
        static final String HIDE_PRODUCT_PRICE = "HideProductPrice";
        static final String MORE_INFO = "MoreInfo";
        static final String SHIPPING_MESSAGE = "ShippingMessage";
        static final String REVIEW = "Review";
        static final String SHIPPING_MESSAGES = "ShippingMessages";
        static final String VIBRANCY_TOP_SELLING_MESSAGE = "VibrancyTopSellingMessage";
        static final String INVENTORY_URGENCY_MESSAGE = "InventoryUrgencyMessage";
        static final String SHIP_DETAILS_ID = "ShipDetailsId";
        static final String SMART_EXCLUSIONS_TOOLTIP_MESSAGE = "SmartExclusionToolTipMessage";
        static final String BRAND = "Brand";
        static final String DERIVED_EXCLUSIONS = "DerivedExclusions";
        static final String IS_GTGT = "IsG2gt";
        static final String IS_PROMOTION_DISCOUNT_LIMITED = "IsPromotionDiscountLimited";
        static final String PROMOTION_DISCOUNT_LIMIT = "PromotionDiscountLimit";
        static final String IS_ON_SALE = "IsOnSale";
    }
}
