/*
 * Persists a product and its child rows through the DalbenexData interface. saveProduct updates
 * the product row first, then saves items, custom options with their values, related-product
 * links, custom option players, alternate image URLs and color swatches. Every child kind except
 * items is reconciled the same way: existing rows are queried by owner id, and the new and
 * existing lists go to data.update, which in DalbenexPersistentData removes existing rows absent
 * from the new list and then adds the whole new list. Empty input is handled per kind: some kinds
 * skip, while players and swatches always reconcile.
 */
package com.dalbenex.android_dalbenex_sdk3.dataModel;

import android.support.annotation.NonNull;

import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.AlternateImageUrl;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.ColorSwatch;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.CustomOption;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.CustomOptionPlayer;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.CustomValue;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Item;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Product;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.RelatedProduct;
import com.dalbenex.android_dalbenex_sdk3.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes a product and then replaces each kind of child row keyed by the product id, using
 * DalbenexData.update.
 */
public class ProductSaver {

    private final DalbenexData data;

    public ProductSaver(DalbenexData data) {
        this.data = data;
    }

    /**
     * The product row is written before any children, and each child method after items receives
     * this product's id to key its rows.
     */
    public void saveProduct(@NonNull Product product) {
        data.updateObject(product);
        saveItems(product.getItems());
        saveCustomOptions(product.getCustomOptions(), product.getProductId());
        saveRelatedProducts(product.getRelatedProducts(), product.getProductId());
        saveCustomOptionPlayers(product.getCustomOptionPlayers(), product.getProductId());
        saveAlternateImages(product.getAlternateImageUrls(), product.getProductId());
        saveColorSwatches(product.getColorSwatches(), product.getProductId());
    }

    private void saveItems(List<Item> items) {
        // Items are only added, never reconciled against existing rows, so items missing from this
        // product's list stay in the store.
        if (!CollectionUtils.isEmptyCollection(items)) {
            data.addObjects(items);
        }
    }


    private void saveCustomOptions(List<CustomOption> customOptions, Long productId) {
        // A non-empty list and a non-null id are both required, so an empty list leaves the stored
        // options untouched rather than clearing them.
        if (CollectionUtils.notEmptyCollection(customOptions) && productId != null) {
            //Remove previous custom options associated with that product from the database
            List<CustomOption> existingCustomOptions = data.findObjectsWhere(CustomOption.class, "product_id = ?",
                    new String[]{String.valueOf(productId)}, -1);
            data.update(customOptions, existingCustomOptions);


            // Values are reconciled per option after the options themselves, each keyed by that
            // option's id.
            for (CustomOption customOption : customOptions) {
                saveCustomValues(customOption.getCustomValues(), customOption.getCustomOptionId());
            }
        }
    }

    private void saveCustomValues(List<CustomValue> customValues, long customOptionId) {
        if (CollectionUtils.notEmptyCollection(customValues)) {
            //Remove previous custom values associated with that customOption from database
            List<CustomValue> existingCustomValues = data.findObjectsWhere(CustomValue.class, "custom_option_id = ?",
                    new String[]{String.valueOf(customOptionId)}, -1);
            data.update(customValues, existingCustomValues);
        }
    }

    private void saveRelatedProducts(List<Product> relatedProducts, long parentProductId) {
        if (!CollectionUtils.isEmptyCollection(relatedProducts)) {

            //Create a new collection of RelatedProducts for adding and removing
            List<RelatedProduct> newRelatedProducts = new ArrayList<>(relatedProducts.size());

            // Each related product becomes a link row pairing the parent id with the related
            // product's id.
            for (Product relatedProduct : relatedProducts) {
                RelatedProduct newRelatedProduct = new RelatedProduct();
                newRelatedProduct.setParentProductId(parentProductId);
                newRelatedProduct.setRelatedProductId(relatedProduct.getProductId());

                newRelatedProducts.add(newRelatedProduct);
            }

            // The parent id is passed as text, for example 42 becomes "42", to bind the
            // parent_product_id placeholder.
            String[] whereClauses = new String[]{Long.toString(parentProductId)};

            List<RelatedProduct> existingRelatedProducts = data.findObjectsWhere(RelatedProduct.class,
                    "parent_product_id = ?", whereClauses, -1);

            data.update(newRelatedProducts, existingRelatedProducts);
            // After the link rows are reconciled, the related Product rows themselves are updated
            // as well.
            data.updateObjects(relatedProducts);
        }
    }

    private void saveCustomOptionPlayers(List<CustomOptionPlayer> customOptionPlayers, long productId) {
        // A null list is turned into an empty one, so the reconcile still runs and, with the
        // update in DalbenexPersistentData, removes every existing player for this product.
        if (customOptionPlayers == null) {
            customOptionPlayers = new ArrayList<>(0);
        }

        List<CustomOptionPlayer> existingCustomOptionPlayers = data.findObjectsWhere(
                CustomOptionPlayer.class,
                "product_id = ?",
                new String[]{Long.toString(productId)},
                -1);
        data.update(customOptionPlayers, existingCustomOptionPlayers);
    }

    /**
     * An empty or null URL list skips the reconcile, so existing image rows for the product are
     * kept.
     */
    private void saveAlternateImages(List<String> alternateImageUrls, long productId) {
        if (!CollectionUtils.isEmptyCollection(alternateImageUrls)) {
            //Add all the urls to new AlternateImages objects
            List<AlternateImageUrl> alternateImageUrlModels = new ArrayList<>();

            for (String url : alternateImageUrls) {
                // Each URL becomes a new row tagged with the product id; whether it matches an
                // existing row depends on the model's equals, since update decides removals with
                // contains.
                AlternateImageUrl newUrl = new AlternateImageUrl();
                newUrl.setProductId(productId);
                newUrl.setAlternateImageUrl(url);

                alternateImageUrlModels.add(newUrl);
            }

            //find existing images with same product id
            List<AlternateImageUrl> existingUrls = data.findObjectsWhere(
                    AlternateImageUrl.class,
                    "product_id = ?",
                    new String[]{Long.toString(productId)},
                    -1);
            data.update(alternateImageUrlModels, existingUrls);
        }
    }

    private void saveColorSwatches(List<ColorSwatch> colorSwatches, long productId) {
        // There is no empty check here, so an empty swatch list removes every stored swatch for
        // this product.
        List<ColorSwatch> existingSwatches = data.findObjectsWhere(ColorSwatch.class,
                "product_id = ?",
                new String[]{String.valueOf(productId)},
                -1);
        data.update(colorSwatches, existingSwatches);
    }

}
