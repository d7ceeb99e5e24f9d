/*
 * Turns CCP API response objects into the SDK's persistent models, centred on Product. The
 * ProductResponse entry point takes the first product from the details response and passes the
 * listings response along, so the second overload can fill related products. That overload copies
 * scalar fields and then builds each child list (items, swatches, alternate images, custom
 * options, roster players) through private helpers. The child models are tagged with the parent
 * product id. Related products go back through the same overload with null listings, so they carry
 * no related products of their own. The single instance holds only constant strings and is created
 * lazily by getInstance.
 */
package com.dalbenex.android_dalbenex_sdk3.converters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.AlternateImageUrl;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.ColorSwatch;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.CustomOption;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.CustomOptionPlayer;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.CustomValue;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Item;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Product;
import com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.models.response.AlternateColorsResponse;
import com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.models.response.CcpApiCustomOption;
import com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.models.response.CcpApiCustomPlayer;
import com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.models.response.CcpApiCustomValue;
import com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.models.response.CcpApiProduct;
import com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.models.response.CcpApiProductItem;
import com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.models.response.ProductDetailsResponse;
import com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.models.response.ProductListing;
import com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.models.response.ProductListingsResponse;
import com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.models.response.ProductResponse;
import com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.models.response.RelatedProductResponse;
import com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.models.response.Roster;
import com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.models.response.TopSeller;
import com.dalbenex.android_dalbenex_sdk3.utils.CollectionUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Used to transform objects returned from requests to the CCP api into concrete models
 */
public class CCPApiModelConverter {

    /**
     * Shared converter, created on the first getInstance call and reused after that.
     */
    private static CCPApiModelConverter instance;
    /**
     * Matched as a case-sensitive substring of a custom option name, so a name like "Enter Name
     * (max 12)" marks the option as the player name field.
     */
    private final String PLAYER_NAME = "Enter Name";
    private final String PLAYER_NUMBER = "Enter Jersey Number";
    /**
     * Compared with equals against the product's inventory status; any other status gives no
     * urgency message.
     */
    private final String LESS_THAN_TEN = "LessThanTen";

    /**
     * Private so that callers obtain the converter only through getInstance.
     */
    private CCPApiModelConverter() {
    }

    public static CCPApiModelConverter getInstance() {
        if (instance == null) {
            instance = new CCPApiModelConverter();
        }
        return instance;
    }

    /**
     * Converts the response of a CCP api product request into a dalbenex sdk product
     *
     * @param ccpApiProduct The response object returned by CCP when a product request is made
     * @return Product converted from ccpApiProduct
     */
    @Nullable
    public Product convertCcpApiProductToProduct(@NonNull ProductResponse ccpApiProduct) {
        // A response with null details or an empty product list gives null. When several products
        // are present, only the first is converted and the rest are ignored.
        ProductDetailsResponse productDetailsResponse = ccpApiProduct.getProductDetailsResponse();
        if (productDetailsResponse != null && CollectionUtils.notEmptyCollection(productDetailsResponse.getProducts())) {
            CcpApiProduct baseProduct = productDetailsResponse.getProducts().get(0);
            // The listings response belongs to the whole response, not to the product, so it is
            // handed in separately to become the related products.
            return convertCcpApiProductToProduct(baseProduct, ((ProductResponse) ccpApiProduct).getProductListingsResponse());
        } else {
            return null;
        }
    }

    /**
     * Converts the response of a CCP api product request into a dalbenex sdk product
     *
     * @param ccpApiProduct The response content returned by CCP when a product request is made
     * @return Product converted from ccpApiProduct
     */
    @Nullable
    public Product convertCcpApiProductToProduct(@NonNull CcpApiProduct ccpApiProduct,
                                                 @Nullable ProductListingsResponse ccpApiProductListingsResponse) {
        // The Product is allocated before the id check, but it is returned only when the CCP
        // product has an id; otherwise the method returns null, and convertRelatedProducts relies
        // on that to drop the entry.
        Product product = new Product();

        if (ccpApiProduct.getProductId() != null) {
            product.setProductId(ccpApiProduct.getProductId());

            if (ccpApiProduct.getBrand() != null) {
                product.setBrand(ccpApiProduct.getBrand());
            }

            if (ccpApiProduct.getProductBullets() != null) {
                product.setBulletPoints(ccpApiProduct.getProductBullets());
            }

            if (ccpApiProduct.getImagePath() != null) {
                product.setPrimaryImageUrl(ccpApiProduct.getImagePath());
            }

            if (ccpApiProduct.getProductName() != null) {
                product.setName(ccpApiProduct.getProductName());
            }

            // Derived from the product name, team and brand through DalbenexModelConverter, and
            // computed whether or not a name was set above.
            product.setShortName(getShortName(ccpApiProduct));

            if (ccpApiProduct.getRetailPrice() != null) {
                // BigDecimal.valueOf keeps the double's decimal form, so 0.1 stays 0.1, the same
                // as the item prices built from the same number.
                product.setRetailPrice(BigDecimal.valueOf(ccpApiProduct.getRetailPrice().doubleValue()));
            }

            if (ccpApiProduct.getSalePrice() != null) {
                product.setSalePrice(BigDecimal.valueOf(ccpApiProduct.getSalePrice().doubleValue()));
            }

            if (ccpApiProduct.getClearancePrice() != null) {
                product.setClearancePrice(BigDecimal.valueOf(ccpApiProduct.getClearancePrice().doubleValue()));
            }

            // The size chart key is always cleared by this conversion, whatever the product held
            // before.
            product.setSizeChartKey(null);

            // Stock status and summary are copied without a null check, so a missing value in the
            // response becomes null on the product.
            product.setStockStatus(ccpApiProduct.getInventoryStatus());

            product.setSummary(ccpApiProduct.getProductDescription());

            if (ccpApiProduct.getProductUrl() != null &&
                    ccpApiProduct.getProductUrl().getUrl() != null) {
                product.setWebURL(ccpApiProduct.getProductUrl().getUrl());
            }

            // A top seller value of "Hockey" becomes "Best Player in Hockey"; a null TopSeller or
            // empty value gives "".
            product.setVibrancyTopSellingMessage(getVibrancyMessage(ccpApiProduct.getTopSeller()));

            // "LessThanTen" gives "Almost Gone!", and any other status, including null, gives an
            // empty string.
            product.setInventoryUrgencyMessage(getInventoryUrgencyMessage(ccpApiProduct.getInventoryStatus()));

            product.setDerivedExclusions(ccpApiProduct.getDerivedExclusions());

            if (ccpApiProduct.getShipDetails() != null && ccpApiProduct.getShipDetails().getShippingMessage() != null) {
                product.setSpecialShippingMessage(ccpApiProduct.getShipDetails().getShippingMessage());
            }

            if (ccpApiProduct.getShipDetailsId() != null) {
                product.setShipDetailsId(ccpApiProduct.getShipDetailsId());
            }

            // Nullable Boolean flags from the response default to false, so the product never
            // carries a null for these three.
            product.setIsGtgt(ccpApiProduct.isGtgt() != null ? ccpApiProduct.isGtgt() : false);

            product.setPromotionDiscountLimited(ccpApiProduct.isPromotionDiscountLimited() != null ? ccpApiProduct.isPromotionDiscountLimited() : false);

            // Left untouched when absent, so the product keeps whatever limit it was constructed
            // with.
            if(ccpApiProduct.getPromotionDiscountLimit() != null) {
                product.setPromotionDiscountLimit(ccpApiProduct.getPromotionDiscountLimit());
            }

            product.setOnSale(ccpApiProduct.getOnSale() != null ? ccpApiProduct.getOnSale() : false);

            // Each child list is stamped with the parent product id so the rows can be linked back
            // to this product.
            product.setAlternateImageUrls(convertAlternateImageUrls(ccpApiProduct.getAlternateImagePaths(), ccpApiProduct.getProductId()));

            // convertItems gives an empty list when the product has a null item list.
            product.setItems(convertItems(ccpApiProduct.getItems()));

            product.setColorSwatches(convertColorSwatches(ccpApiProduct.getRelatedProductResponse(), ccpApiProduct.getProductId()));

            // Convert related products
            product.setRelatedProducts(convertRelatedProducts(ccpApiProductListingsResponse));

            product.setCustomOptions(convertCustomOptions(ccpApiProduct.getCustomOptions(), ccpApiProduct.getProductId()));

            // Players are added only when the product id is non-null, so a product without an id
            // would get an empty roster list.
            product.setCustomOptionPlayers(convertCustomOptionPlayers(ccpApiProduct.getRoster(), ccpApiProduct.getProductId()));

            return product;
        }

        return null;
    }

    /**
     * Maps the inventory status to a display string and returns "" for null or unmatched statuses.
     */
    private String getInventoryUrgencyMessage(String inventoryStatus) {
        String message = "";
        if (inventoryStatus != null) {
            if (inventoryStatus.equals(LESS_THAN_TEN)) {
                message = "Almost Gone!";
            }
        }
        return message;
    }

    /**
     * Returns the vibrancy message for a product in which it is the top seller. The message will
     * be empty if the top seller value is empty or null. Otherwise the message will contain the
     * top seller value.
     *
     * @param topSeller an object that describes the product's top seller status, null is not a top seller
     * @return A string vibrancy message. Empty if the product is not the top seller
     */
    private String getVibrancyMessage(TopSeller topSeller) {
        // Starts empty so that a missing TopSeller or value falls through and returns "".
        String topSellerValue = "";

        if (topSeller != null && topSeller.getTopSellerValue() != null) {
            topSellerValue = topSeller.getTopSellerValue();
        }

        // Only a non-empty value is wrapped in the message; an empty string from the response is
        // returned as is.
        if (!topSellerValue.equals("")) {
            // TODO: Move this String literal for localization
            topSellerValue = String.format("Best Player in %s", topSellerValue);
        }

        return topSellerValue;
    }

    /**
     * Delegates to DalbenexModelConverter and passes the raw name, team and brand, any of which
     * may be null.
     */
    private String getShortName(@NonNull CcpApiProduct ccpApiProduct) {
        return DalbenexModelConverter.stripProductNameOfTeamsAndBrand(
                ccpApiProduct.getProductName(),
                ccpApiProduct.getTeam(),
                ccpApiProduct.getBrand());
    }

    /**
     * Flattens the products of every listing, in order, into one list. For example, listings
     * holding 2 and 3 products give up to 5 related products. Each is converted with null
     * listings, so the recursion is one level deep.
     */
    private List<Product> convertRelatedProducts(ProductListingsResponse ccpApiProductListingsResponse) {
        List<Product> relatedProducts = new ArrayList<>();

        // A null response, listing list or product list contributes nothing, so the result is
        // empty but never null.
        if (ccpApiProductListingsResponse != null) {
            List<ProductListing> productListings = ccpApiProductListingsResponse.getProductListings();

            if (productListings != null) {

                for (ProductListing productListing : productListings) {
                    List<CcpApiProduct> products = productListing.getProducts();

                    if (products != null) {
                        for (CcpApiProduct product : products) {
                            Product convertedProduct =
                                    convertCcpApiProductToProduct(product, null);

                            // A related product without a product id converts to null and is
                            // skipped, so this list holds no null entries.
                            if (convertedProduct != null) {
                                relatedProducts.add(convertedProduct);
                            }
                        }
                    }
                }
            }
        }

        return relatedProducts;
    }

    /**
     * Null-safe accessor: returns null when either the related product response or its alternate
     * colors part is missing.
     */
    private AlternateColorsResponse getAlternateColorsResponse(RelatedProductResponse relatedProductResponse) {
        if (relatedProductResponse != null && relatedProductResponse.getAlternateColorsResponse() != null) {
            return relatedProductResponse.getAlternateColorsResponse();
        }

        return null;
    }

    /**
     * Null-safe accessor: returns null when the alternate colors response or its list is missing.
     */
    private List<CcpApiProduct> getAlternateColors(AlternateColorsResponse alternateColorsResponse) {
        if (alternateColorsResponse != null && alternateColorsResponse.getAlternateColors() != null) {
            return alternateColorsResponse.getAlternateColors();
        }

        return null;
    }

    /**
     * Always returns a list. The productId check is inside the loop, so with a null id a roster of
     * five players still yields an empty list.
     */
    private List<CustomOptionPlayer> convertCustomOptionPlayers(Roster roster, Long productId) {
        List<CustomOptionPlayer> customOptionPlayers = new ArrayList<>();

        if (roster != null) {
            List<CcpApiCustomPlayer> ccpApiCustomPlayers = roster.getPlayers();

            if (ccpApiCustomPlayers != null) {
                for (CcpApiCustomPlayer ccpApiCustomPlayer : ccpApiCustomPlayers) {
                    if (productId != null) {
                        CustomOptionPlayer customOptionPlayer =
                                convertCustomOptionPlayer(ccpApiCustomPlayer, productId);

                        customOptionPlayers.add(customOptionPlayer);
                    }
                }
            }
        }

        return customOptionPlayers;
    }

    /**
     * Builds one player model. Display name, name and product id are set only when present, and
     * otherwise keep the model's defaults.
     */
    private CustomOptionPlayer convertCustomOptionPlayer(@NonNull CcpApiCustomPlayer customOptionPlayer, Long productId) {
        CustomOptionPlayer customOptionPlayerModelInstance = new CustomOptionPlayer();

        if (customOptionPlayer.getDisplayName() != null) {
            customOptionPlayerModelInstance.setDisplayName(customOptionPlayer.getDisplayName());
        }

        if (customOptionPlayer.getName() != null) {
            customOptionPlayerModelInstance.setPlayerName(customOptionPlayer.getName());
        }

        if (customOptionPlayer.getNumber() != null) {
            // The jersey number arrives as a string and is parsed to int, so "07" becomes 7. A
            // non-numeric value throws NumberFormatException out of the whole product conversion.
            customOptionPlayerModelInstance.setPlayerNumber(Integer.parseInt(customOptionPlayer.getNumber()));
        }

        if (productId != null) {
            customOptionPlayerModelInstance.setProductId(productId);
        }

        return customOptionPlayerModelInstance;
    }

    /**
     * Produces one CustomOption per response entry, in order, even when every field of the entry
     * is null. A null input gives an empty list.
     */
    private List<CustomOption> convertCustomOptions(List<CcpApiCustomOption> customOptionResponses, Long productId) {
        List<CustomOption> customOptions = new ArrayList<>();

        if (customOptionResponses != null) {
            for (CcpApiCustomOption customOptionResponse : customOptionResponses) {
                CustomOption customOption = new CustomOption();

                if (customOptionResponse.getCustomOptionId() != null) {
                    // The id is narrowed with intValue before being stored.
                    customOption.setCustomOptionId(customOptionResponse.getCustomOptionId().intValue());
                }

                if (customOptionResponse.getName() != null) {
                    customOption.setName(customOptionResponse.getName());

                    // The two flags are checked independently, so a name containing both marker
                    // strings sets both, and a null name leaves both at their defaults.
                    customOption.setIsPlayerName(customOptionResponse.getName().contains(PLAYER_NAME));

                    customOption.setIsPlayerNumber(customOptionResponse.getName().contains(PLAYER_NUMBER));
                }

                if (customOptionResponse.getMaxLength() != null) {
                    customOption.setMaxLength(customOptionResponse.getMaxLength());
                }

                if (customOptionResponse.getValidationRegEx() != null) {
                    customOption.setValidationExpression(customOptionResponse.getValidationRegEx());
                }

                if (productId != null) {
                    customOption.setProductId(productId);
                }

                // A null values list leaves the option's custom values unset; a non-null empty
                // list becomes an empty list.
                if (customOptionResponse.getValues() != null) {
                    customOption.setCustomValues(convertCustomValues(customOptionResponse.getValues()));
                }

                customOptions.add(customOption);
            }
        }

        return customOptions;
    }

    /**
     * Expects a non-null list; its only caller checks for null first. Output order matches input
     * order.
     */
    private List<CustomValue> convertCustomValues(List<CcpApiCustomValue> ccpApiCustomValues) {
        List<CustomValue> customValues = new ArrayList<>(ccpApiCustomValues.size());

        for (CcpApiCustomValue ccpApiCustomValue : ccpApiCustomValues) {
            CustomValue customValue = new CustomValue();

            if (ccpApiCustomValue.getCustomOptionValueId() != null) {
                customValue.setCustomOptionId(ccpApiCustomValue.getCustomOptionValueId().longValue());
            }

            if (ccpApiCustomValue.getDisplayName() != null) {
                customValue.setDisplayName(ccpApiCustomValue.getDisplayName());
            }

            if (ccpApiCustomValue.getValue() != null) {
                customValue.setValue(ccpApiCustomValue.getValue());
            }

            customValues.add(customValue);
        }

        return customValues;
    }

    /**
     * Wraps each URL string, including any null entries, in its own AlternateImageUrl and keeps
     * the order. A null list gives an empty result.
     */
    private List<AlternateImageUrl> convertAlternateImageUrls(List<String> alternateImageUrls, Long productId) {
        List<AlternateImageUrl> convertedAlternateImageUrls = new ArrayList<>();

        if (alternateImageUrls != null) {
            for (String alternateImageUrlString : alternateImageUrls) {
                AlternateImageUrl alternateImageUrl = new AlternateImageUrl();

                if (productId != null) {
                    alternateImageUrl.setProductId(productId);
                }

                alternateImageUrl.setAlternateImageUrl(alternateImageUrlString);

                convertedAlternateImageUrls.add(alternateImageUrl);
            }
        }

        return convertedAlternateImageUrls;
    }

    /**
     * Collections.sort reorders the caller's list in place, so the CcpApiProduct's own item list
     * is left sorted after conversion.
     */
    private List<Item> convertItems(List<CcpApiProductItem> ccpProductItems) {

        if (ccpProductItems == null) {
            return new ArrayList<>();
        }

        // Items without a sort order come first
        Collections.sort(ccpProductItems, new Comparator<CcpApiProductItem>() {
            @Override
            public int compare(CcpApiProductItem lhs, CcpApiProductItem rhs) {
                // Sort orders [3, null, 1] end up as [null, 1, 3]. Collections.sort is stable, so
                // items with a null order, or with equal orders, keep their original relative
                // order.
                if (lhs.getSortOrder() == null) {
                    return (rhs.getSortOrder() == null) ? 0 : -1;
                }
                if (rhs.getSortOrder() == null) {
                    return 1;
                }
                return lhs.getSortOrder().compareTo(rhs.getSortOrder());
            }
        });

        // Presized to the input count, since exactly one Item is produced per response item.
        List<Item> items = new ArrayList<>(ccpProductItems.size());

        for (CcpApiProductItem ccpItem : ccpProductItems) {
            Item item = convertProductItem(ccpItem);
            items.add(item);
        }

        return items;
    }

    /**
     * Copies each field only when present, so absent values keep the Item's defaults; smart
     * exclusion alone defaults to false when null.
     */
    private Item convertProductItem(@NonNull CcpApiProductItem ccpApiProductItem) {
        Item item = new Item();

        if (ccpApiProductItem.getInStock() != null) {
            item.setInStock(ccpApiProductItem.getInStock());
        }

        if (ccpApiProductItem.getClearancePrice() != null) {
            item.setClearancePrice(BigDecimal.valueOf(ccpApiProductItem.getClearancePrice().doubleValue()));
        }

        if (ccpApiProductItem.getRetailPrice() != null) {
            item.setRetailPrice(BigDecimal.valueOf(ccpApiProductItem.getRetailPrice().doubleValue()));
        }

        if (ccpApiProductItem.getSalePrice() != null) {
            item.setSalePrice(BigDecimal.valueOf(ccpApiProductItem.getSalePrice().doubleValue()));
        }

        if (ccpApiProductItem.getQuantityOnHand() != null) {
            item.setQuantityOnHand(ccpApiProductItem.getQuantityOnHand());
        }

        if (ccpApiProductItem.getSize() != null) {
            item.setSize(ccpApiProductItem.getSize());
        }

        if (ccpApiProductItem.getSortOrder() != null) {
            item.setSortOrder(ccpApiProductItem.getSortOrder());
        }

        if (ccpApiProductItem.getItemId() != null) {
            item.setItemId(ccpApiProductItem.getItemId());
        }

        item.setSmartExclusion(ccpApiProductItem.isSmartExclusion() != null ? ccpApiProductItem.isSmartExclusion() : false);

        if (ccpApiProductItem.getProductId() != null) {
            item.setProductId(ccpApiProductItem.getProductId());
        }

        return item;
    }

    /**
     * Swatches are built only when the reported alternate color count is above zero. With a null
     * or zero count the result is empty even if a list of colors is present.
     */
    private List<ColorSwatch> convertColorSwatches(RelatedProductResponse ccpApiRelatedProductResponse, Long productId) {

        List<ColorSwatch> colorSwatches = new ArrayList<>();

        if (hasAlternateColors(ccpApiRelatedProductResponse)) {
            // The count can be positive while the list itself is null, so the list is checked
            // again before iterating.
            List<CcpApiProduct> alternateColors = getAlternateColors(getAlternateColorsResponse(ccpApiRelatedProductResponse));

            if (alternateColors != null) {
                for (CcpApiProduct alternateColor : alternateColors) {
                    // One swatch per alternate color product, holding that product's id as the
                    // linked id and this product's id as the owner.
                    ColorSwatch colorSwatch = new ColorSwatch();

                    if (alternateColor.getProductId() != null) {
                        colorSwatch.setLinkedProductId(alternateColor.getProductId());
                    }

                    if (alternateColor.getColorHex() != null) {
                        colorSwatch.setHexColorCode(alternateColor.getColorHex());
                    }

                    if (alternateColor.getImagePath() != null) {
                        colorSwatch.setImageUrl(alternateColor.getImagePath());
                    }

                    if (productId != null) {
                        colorSwatch.setProductId(productId);
                    }

                    if (alternateColor.getColor() != null) {
                        colorSwatch.setName(alternateColor.getColor());
                    }

                    colorSwatches.add(colorSwatch);
                }
            }
        }

        return colorSwatches;
    }

    /**
     * True only when the whole chain is non-null and the count is greater than zero; for example,
     * a count of 0 or a null count gives false.
     */
    private boolean hasAlternateColors(RelatedProductResponse ccpApiRelatedProductResponse) {

        if (ccpApiRelatedProductResponse != null && ccpApiRelatedProductResponse.getAlternateColorsResponse() != null &&
                ccpApiRelatedProductResponse.getAlternateColorsResponse().getAlternateColorsCount() != null) {
            return ccpApiRelatedProductResponse.getAlternateColorsResponse().getAlternateColorsCount() > 0;
        }

        return false;
    }

}
