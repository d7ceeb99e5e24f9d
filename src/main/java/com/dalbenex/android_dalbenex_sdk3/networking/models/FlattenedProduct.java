/*
 * Plain holder with one getter and one setter per field and no logic. Every field starts null, and
 * each setter keeps the exact reference it is given without copying, so a caller that later
 * changes its list changes what this object returns. The related products' own rows are typed
 * Product, like the main product, while relatedProducts holds only the link rows.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.AlternateImageUrl;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.ColorSwatch;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.CustomOption;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.CustomOptionPlayer;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Item;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Product;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.RelatedProduct;

import java.util.List;

/**
 * A full product response converted into its stored parts: the product and the rows that hang off
 * it, kept apart so that each kind can be saved on its own. Not read from JSON.
 */
public class FlattenedProduct {
    /**
     * Nothing here ties the lists to this product; a caller filling them is responsible for the
     * rows matching it.
     */
    protected Product product;
    protected List<Item> items;
    protected List<ColorSwatch> colorSwatches;
    protected List<AlternateImageUrl> alternateImageUrls;
    protected List<CustomOption> customOptions;
    protected List<CustomOptionPlayer> customOptionPlayers;
    /**
     * The links from this product to its related products, and the related products themselves.
     */
    protected List<RelatedProduct> relatedProducts;
    /**
     * The element type is Product, not RelatedProduct, and nothing in this class ties its order to
     * relatedProducts.
     */
    protected List<Product> relatedProductProducts;

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    /**
     * Returns null, not an empty list, when setItems has not run; the same holds for every list
     * getter here.
     */
    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public List<ColorSwatch> getColorSwatches() {
        return colorSwatches;
    }

    public void setColorSwatches(List<ColorSwatch> colorSwatches) {
        this.colorSwatches = colorSwatches;
    }

    public List<AlternateImageUrl> getAlternateImageUrls() {
        return alternateImageUrls;
    }

    public void setAlternateImageUrls(List<AlternateImageUrl> alternateImageUrls) {
        this.alternateImageUrls = alternateImageUrls;
    }

    public List<CustomOption> getCustomOptions() {
        return customOptions;
    }

    public void setCustomOptions(List<CustomOption> customOptions) {
        this.customOptions = customOptions;
    }

    public List<CustomOptionPlayer> getCustomOptionPlayers() {
        return customOptionPlayers;
    }

    public void setCustomOptionPlayers(List<CustomOptionPlayer> customOptionPlayers) {
        this.customOptionPlayers = customOptionPlayers;
    }

    public List<RelatedProduct> getRelatedProducts() {
        return relatedProducts;
    }

    public void setRelatedProducts(List<RelatedProduct> relatedProducts) {
        this.relatedProducts = relatedProducts;
    }

    public List<Product> getRelatedProductProducts() {
        return relatedProductProducts;
    }

    /**
     * Replaces the whole list reference; passing null clears it.
     */
    public void setRelatedProductProducts(List<Product> relatedProductProducts) {
        this.relatedProductProducts = relatedProductProducts;
    }
}
