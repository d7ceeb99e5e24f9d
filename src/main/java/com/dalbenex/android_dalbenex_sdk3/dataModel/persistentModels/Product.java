/*
 * Holds a product's catalog data as a persistent model: scalar fields for text, prices, shipping
 * and tracking, plus six related lists. Each list getter loads lazily. When its field is null, it
 * asks the inherited findOneToMany for records linked by this product's productId, caches the
 * result in the field, and later returns it without a new query; getRelatedProducts(true) always
 * reloads. Setters replace a cached list, and setting null makes the next getter call load again.
 * equals compares every field, including whatever lists are cached at that moment, and hashCode
 * mixes the same values with the superclass hash.
 */
package com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels;

import com.dalbenex.orm.annotation.Ignore;
import com.dalbenex.orm.annotation.Unique;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Product extends DalbenexPersistentModel {

    /**
     * Link names passed to findOneToMany: PARENT_PRODUCT_ID for RelatedProduct lookups and
     * PRODUCT_ID for AlternateImageUrl lookups. The other list getters pass the same text
     * "productId" as a literal.
     */
    private static final String PARENT_PRODUCT_ID = "parentProductId";
    private static final String PRODUCT_ID = "productId";

    @Unique
    private long productId;

    private String brand;
    private String bulletPoints;
    private String primaryImageUrl;
    private String moreInfo;
    private String name;
    private String shortName;
    /**
     * Prices are BigDecimal, and BigDecimal.equals also compares scale, so equals treats 10.0 and
     * 10.00 as different. Each price may be null.
     */
    private BigDecimal retailPrice;
    private BigDecimal salePrice;
    private BigDecimal clearancePrice;
    private String sizeChartKey;
    private String stockStatus;
    private String summary;
    private String webURL;
    private String shippingMessage;
    private String shippingInformationUrl;
    private String vibrancyTopSellingMessage;
    private String inventoryUrgencyMessage;
    /**
     * derivedExclusions and promotionDiscountLimit are boxed and may hold null, unlike the
     * primitive fields, which start at 0 or false.
     */
    private Integer derivedExclusions;
    private String specialShippingMessage;
    /**
     * shipDetailsId is a primitive int, so an unset value reads as 0, not null.
     */
    private int shipDetailsId;
    private boolean isGtgt;
    private boolean isPromotionDiscountLimited;
    private Double promotionDiscountLimit;
    private boolean onSale;
    /**
     * League and team tracking values are each stored as a single String, not as lists.
     */
    private String leaguesForTracking;
    private String teamsForTracking;


    @Ignore
    private List<String> alternateImageUrls;
    @Ignore
    private List<Item> items;
    @Ignore
    private List<ColorSwatch> colorSwatches;
    @Ignore
    private List<Product> relatedProducts;
    @Ignore
    private List<CustomOption> customOptions;
    @Ignore
    private List<CustomOptionPlayer> customOptionPlayers;


//Constructor(s)

    public Product() {
    }


//Getter(s), Setter(s)

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getBulletPoints() {
        return bulletPoints;
    }

    public void setBulletPoints(String bulletPoints) {
        this.bulletPoints = bulletPoints;
    }

    public String getPrimaryImageUrl() {
        return primaryImageUrl;
    }

    public void setPrimaryImageUrl(String primaryImageUrl) {
        this.primaryImageUrl = primaryImageUrl;
    }

    public String getMoreInfo() {
        return moreInfo;
    }

    public void setMoreInfo(String moreInfo) {
        this.moreInfo = moreInfo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public BigDecimal getRetailPrice() {
        return retailPrice;
    }

    public void setRetailPrice(final BigDecimal retailPrice) {
        this.retailPrice = retailPrice;
    }

    public BigDecimal getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(final BigDecimal salePrice) {
        this.salePrice = salePrice;
    }

    public BigDecimal getClearancePrice() {
        return clearancePrice;
    }

    public void setClearancePrice(final BigDecimal clearancePrice) {
        this.clearancePrice = clearancePrice;
    }

    public String getSizeChartKey() {
        return sizeChartKey;
    }

    public void setSizeChartKey(String sizeChartKey) {
        this.sizeChartKey = sizeChartKey;
    }

    public String getStockStatus() {
        return stockStatus;
    }

    public void setStockStatus(String stockStatus) {
        this.stockStatus = stockStatus;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getWebURL() {
        return webURL;
    }

    public void setWebURL(String webURL) {
        this.webURL = webURL;
    }

    public String getShippingMessage() {
        return shippingMessage;
    }

    public void setShippingMessage(String shippingMessage) {
        this.shippingMessage = shippingMessage;
    }

    public String getShippingInformationUrl() {
        return shippingInformationUrl;
    }

    public void setShippingInformationUrl(String shippingInformationUrl) {
        this.shippingInformationUrl = shippingInformationUrl;
    }

    public String getVibrancyTopSellingMessage() {
        return vibrancyTopSellingMessage;
    }

    public void setVibrancyTopSellingMessage(String vibrancyTopSellingMessage) {
        this.vibrancyTopSellingMessage = vibrancyTopSellingMessage;
    }

    public String getInventoryUrgencyMessage () {
        return inventoryUrgencyMessage;
    }

    public void setInventoryUrgencyMessage (String inventoryUrgencyMessage) {
        this.inventoryUrgencyMessage = inventoryUrgencyMessage;
    }

    public Integer getDerivedExclusions() {
        return derivedExclusions;
    }

    public void setDerivedExclusions(Integer derivedExclusions) {
        this.derivedExclusions = derivedExclusions;
    }

    public String getSpecialShippingMessage () {
        return specialShippingMessage;
    }

    public void setSpecialShippingMessage (final String specialShippingMessage) {
        this.specialShippingMessage = specialShippingMessage;
    }

    public int getShipDetailsId () {
        return shipDetailsId;
    }

    public void setShipDetailsId (final int shipDetailsId) {
        this.shipDetailsId = shipDetailsId;
    }

    /**
     * On the first call, loads the AlternateImageUrl records linked by productId and keeps only
     * their URL strings, in the order returned. For example, two records give a two-element String
     * list, which is cached so later calls skip the query.
     */
    public List<String> getAlternateImageUrls() {
        if(alternateImageUrls == null) {
            final List<AlternateImageUrl> alternateImageUrlList = findOneToMany(AlternateImageUrl.class,
                    PRODUCT_ID,
                    this,
                    getProductId());

            alternateImageUrls = new ArrayList<>(alternateImageUrlList.size());
            for(AlternateImageUrl alternateImageUrl : alternateImageUrlList) {
                alternateImageUrls.add(alternateImageUrl.getAlternateImageUrl());
            }
        }

        return alternateImageUrls;
    }

    /**
     * Takes the entity list but stores only each entity's URL string in a new list, so later
     * changes to the argument list do not reach this product. Null clears the cache, so the next
     * getAlternateImageUrls call reloads from storage.
     */
    public void setAlternateImageUrls(final List<AlternateImageUrl> alternateImageUrlList) {
        if(alternateImageUrlList == null) {
            alternateImageUrls = null;
        } else {
            final List<String> newAlternateImageUrls = new ArrayList<>(alternateImageUrlList.size());
            for (AlternateImageUrl alternateImageUrl : alternateImageUrlList) {
                newAlternateImageUrls.add(alternateImageUrl.getAlternateImageUrl());
            }

            alternateImageUrls = newAlternateImageUrls;
        }
    }

    /**
     * Same lazy pattern as the other list getters: one findOneToMany query when the field is null,
     * then the cached list.
     */
    public List<Item> getItems() {
        if (items == null) {
            items = findOneToMany(Item.class, "productId", this, getProductId());
        }
        return items;
    }

    /**
     * Replaces the cached list as given, without copying it. Null makes getItems query again.
     */
    public void setItems (List<Item> items) {
        this.items = items;
    }

    public void setColorSwatches(List<ColorSwatch> colorSwatches) {
        this.colorSwatches = colorSwatches;
    }

    /**
     * Loads ColorSwatch records by productId on the first call; a null set through
     * setColorSwatches forces a reload.
     */
    public List<ColorSwatch> getColorSwatches() {
        if (colorSwatches == null) {
            colorSwatches = findOneToMany(ColorSwatch.class, "productId", this, getProductId());
        }
        return colorSwatches;
    }

    public void setRelatedProducts(final List<Product> relatedProducts) {
        this.relatedProducts = relatedProducts;
    }

    /**
     * Uses the cached list when one is present.
     */
    public List<Product> getRelatedProducts() {
        return getRelatedProducts(false);
    }

    /**
     * forceLoadFromDb true reloads even when a list is cached and replaces it, dropping any list
     * given to setRelatedProducts. Each RelatedProduct link record is unwrapped with
     * getRelatedProduct, so the result holds Product objects, not the link records.
     */
    public List<Product> getRelatedProducts(final boolean forceLoadFromDb) {
        if (relatedProducts == null || forceLoadFromDb) {
            final List<RelatedProduct> relatedProductList = findOneToMany(RelatedProduct.class,
                    PARENT_PRODUCT_ID,
                    this,
                    getProductId());

            relatedProducts = new ArrayList<>(relatedProductList.size());
            for (RelatedProduct relatedProduct : relatedProductList) {
                relatedProducts.add(relatedProduct.getRelatedProduct());
            }
        }
        return relatedProducts;
    }

    /**
     * Loads CustomOption records by productId on the first call; setCustomOptions with null forces
     * a reload.
     */
    public List<CustomOption> getCustomOptions() {
        if (customOptions == null) {
            customOptions = findOneToMany(CustomOption.class, "productId", this, getProductId());
        }
        return customOptions;
    }

    /**
     * Loads CustomOptionPlayer records by productId on the first call; setCustomOptionPlayers with
     * null forces a reload.
     */
    public List<CustomOptionPlayer> getCustomOptionPlayers() {
        if (customOptionPlayers == null) {
            customOptionPlayers = findOneToMany(CustomOptionPlayer.class, "productId", this, getProductId());
        }
        return customOptionPlayers;
    }

    public void setCustomOptionPlayers(final List<CustomOptionPlayer> customOptionPlayers) {
        this.customOptionPlayers = customOptionPlayers;
    }
        
    public void setCustomOptions(final List<CustomOption> customOptions) {
        this.customOptions = customOptions;
    }

    public String getLeaguesForTracking() {
        return leaguesForTracking;
    }

    public void setLeaguesForTracking(final String leaguesForTracking) {
        this.leaguesForTracking = leaguesForTracking;
    }

    public String getTeamsForTracking() {
        return teamsForTracking;
    }

    public void setTeamsForTracking(final String teamsForTracking) {
        this.teamsForTracking = teamsForTracking;
    }
    
    /**
     * Returns the isPromotionDiscountLimited flag. promotionDiscountLimit is a separate nullable
     * value and is not checked against this flag here.
     */
    public boolean getPromotionDiscountLimited() {
        return isPromotionDiscountLimited;
    }

    public void setPromotionDiscountLimited(final boolean isPromotionDiscountLimited) {
        this.isPromotionDiscountLimited = isPromotionDiscountLimited;
    }

    public Double getPromotionDiscountLimit() {
        return promotionDiscountLimit;
    }

    public void setPromotionDiscountLimit(final Double promotionDiscountLimit) {
        this.promotionDiscountLimit = promotionDiscountLimit;
    }
    
    public boolean getIsGtgt() {
        return isGtgt;
    }

    public void setIsGtgt(final boolean isGtgt) {
        this.isGtgt = isGtgt;
    }

    public boolean isOnSale() {
        return onSale;
    }

    public void setOnSale(final boolean onSale) {
        this.onSale = onSale;
    }

    /**
     * Requires exactly the same class, so a subclass instance never equals a plain Product. The
     * lists are compared as cached fields, not through the getters. A product that has loaded its
     * items therefore differs from an otherwise identical one that has not, because a list never
     * equals null. Comparing relatedProducts calls equals on each nested Product in turn.
     */
    @Override
    public boolean equals(final Object otherObject) {
        // A shared reference returns early, before any field comparison.
        if (this == otherObject) {
            return true;
        }

        if (otherObject == null || getClass() != otherObject.getClass()) {
            return false;
        }

        final Product otherProduct = (Product)otherObject;

        return (productId == otherProduct.productId) &&
                (shipDetailsId == otherProduct.shipDetailsId) &&
                (isGtgt == otherProduct.isGtgt) &&
                (isPromotionDiscountLimited == otherProduct.isPromotionDiscountLimited) &&
                (onSale == otherProduct.onSale) &&
                Objects.equals(brand, otherProduct.brand) &&
                Objects.equals(bulletPoints, otherProduct.bulletPoints) &&
                Objects.equals(primaryImageUrl, otherProduct.primaryImageUrl) &&
                Objects.equals(moreInfo, otherProduct.moreInfo) &&
                Objects.equals(name, otherProduct.name) &&
                Objects.equals(shortName, otherProduct.shortName) &&
                Objects.equals(retailPrice, otherProduct.retailPrice) &&
                Objects.equals(salePrice, otherProduct.salePrice) &&
                Objects.equals(clearancePrice, otherProduct.clearancePrice) &&
                Objects.equals(sizeChartKey, otherProduct.sizeChartKey) &&
                Objects.equals(stockStatus, otherProduct.stockStatus) &&
                Objects.equals(summary, otherProduct.summary) &&
                Objects.equals(webURL, otherProduct.webURL) &&
                Objects.equals(shippingMessage, otherProduct.shippingMessage) &&
                Objects.equals(shippingInformationUrl, otherProduct.shippingInformationUrl) &&
                Objects.equals(vibrancyTopSellingMessage, otherProduct.vibrancyTopSellingMessage) &&
                Objects.equals(inventoryUrgencyMessage, otherProduct.inventoryUrgencyMessage) &&
                Objects.equals(derivedExclusions, otherProduct.derivedExclusions)  &&
                Objects.equals(specialShippingMessage, otherProduct.specialShippingMessage) &&
                Objects.equals(promotionDiscountLimit, otherProduct.promotionDiscountLimit) &&
                Objects.equals(leaguesForTracking, otherProduct.leaguesForTracking) &&
                Objects.equals(teamsForTracking, otherProduct.teamsForTracking) &&
                Objects.equals(alternateImageUrls, otherProduct.alternateImageUrls) &&
                Objects.equals(items, otherProduct.items) &&
                Objects.equals(colorSwatches, otherProduct.colorSwatches) &&
                Objects.equals(relatedProducts, otherProduct.relatedProducts) &&
                Objects.equals(customOptions, otherProduct.customOptions) &&
                Objects.equals(customOptionPlayers, otherProduct.customOptionPlayers);
    }

    /**
     * Folds in super.hashCode() and the same fields that equals compares, reading the cached lists
     * directly. Loading a list through a getter therefore changes the product's hash, so a
     * product's lists should not change while it sits in a hash-based collection.
     */
    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), productId, brand, bulletPoints, primaryImageUrl,
                moreInfo, name, shortName, retailPrice, salePrice, clearancePrice, sizeChartKey,
                stockStatus, summary, webURL, shippingMessage, shippingInformationUrl,
                vibrancyTopSellingMessage, inventoryUrgencyMessage, derivedExclusions, specialShippingMessage,
                shipDetailsId, isGtgt, isPromotionDiscountLimited, promotionDiscountLimit,
                onSale, leaguesForTracking, teamsForTracking,
                alternateImageUrls, items, colorSwatches, relatedProducts, customOptions, customOptionPlayers);
    }

}
