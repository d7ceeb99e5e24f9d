/*
 * Stand-in server (not the real store API): products as the app reads them (the MapiProduct keys):
 * the short form of lists and carousels, and the full form of the product page.
 */
package com.dalbenex.standin;

import com.dalbenex.standin.StoreData.Item;
import com.dalbenex.standin.StoreData.Product;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds the Gson objects the app reads for a product: brief holds the list and carousel fields,
 * including colour swatches only when a product has more than one colour variant, and full starts
 * from brief and adds the product page fields. The page fields cover the sized items, the custom
 * options and roster (empty arrays unless the product is customizable), the category link, and up
 * to six related products. Related products are ordered by units sold, highest first, with the
 * same team before the same category, and the product's own colour variants are left out.
 */
public final class ProductJson {
    /** Ship-details id of products returnable for 365 days; clearance is final sale. */
    public static final int SHIP_DETAILS_STANDARD = 1;
    public static final int SHIP_DETAILS_FINAL_SALE = 2;
    /** At or below this many units left, the app shows an urgency message. */
    public static final int LOW_STOCK = 3;
    public static final int ALTERNATE_IMAGES = 2;
    public static final int RELATED_PRODUCTS = 6;

    private ProductJson() {
    }

    public static String imageStub(Request request, Product product) {
        return request.stub("/images/product/" + product.id + ".png");
    }

    /** The fields of a product in lists, carousels and related products. */
    public static JsonObject brief(Request request, Product product) {
        Catalog catalog = new Catalog(request.data());
        StoreData.Category category = request.data().category(product.category);
        int stock = product.stock();
        JsonObject json = Json.obj(
                "ProductId", product.id,
                "ProductName", product.name,
                "Brand", product.brand,
                "Teams", Collections.singletonList(product.team),
                "Leagues", Collections.singletonList(product.league),
                "RetailPrice", request.price(product.retail),
                "SalePrice", request.price(product.price()),
                "ClearancePrice", request.price(product.clearance),
                "IsOnSale", product.isOnSale(),
                "ImageUrl", imageStub(request, product),
                "VibrancyTopSellingMessage", catalog.topSellerRank(product) == 1 && category != null
                        ? "Best Seller in " + category.name : null,
                "InventoryUrgencyMessage", stock > 0 && stock <= LOW_STOCK ? "Only " + stock + " left!" : null,
                "ShipDetailsId", product.isClearance() ? SHIP_DETAILS_FINAL_SALE : SHIP_DETAILS_STANDARD,
                "ShippingMessage", product.isClearance() ? "Final sale: clearance items cannot be returned" : null,
                "IsG2gt", false);
        List<Product> variants = request.data().colorVariants(product);
        if (variants.size() > 1) {
            JsonArray swatches = new JsonArray();
            for (Product variant : variants) {
                swatches.add(Json.obj(
                        "ProductID", variant.id,
                        "ColorName", variant.color,
                        "HexColorCode", variant.hex,
                        "ImagePath", imageStub(request, variant)));
            }
            json.add("ColorSwatches", swatches);
        }
        return json;
    }

    /** Every field of the product page. */
    public static JsonObject full(Request request, Product product) {
        JsonObject json = brief(request, product);
        String base = request.baseUrl();
        StoreData.Category category = request.data().category(product.category);

        StringBuilder bullets = new StringBuilder();
        for (String bullet : product.bullets) {
            bullets.append("<li>").append(bullet).append("</li>");
        }
        int stock = product.stock();
        List<String> shippingMessages = new ArrayList<>();
        shippingMessages.add(stock > 0 ? "In stock: ships in 1-2 business days" : "Out of stock");
        shippingMessages.add("<a href=\"" + base + "/pages/shipping\">See shipping options</a>");
        List<String> alternateImages = new ArrayList<>();
        for (int i = 2; i < 2 + ALTERNATE_IMAGES; i++) {
            alternateImages.add(request.stub("/images/product/" + product.id + "-" + i + ".png"));
        }

        Json.put(json, "SizeChartKey", product.sizeChart);
        Json.put(json, "StockStatus", stock > 0 ? "In Stock" : "Out of Stock");
        Json.put(json, "Bullets", bullets.toString());
        Json.put(json, "Description", "<p>" + product.description + "</p>");
        Json.put(json, "WebURL", base + "/pages/product/" + product.id);
        Json.put(json, "ShippingMessages", shippingMessages);
        Json.put(json, "IsPromotionDiscountLimited", product.isClearance());
        Json.put(json, "AlternateImages", alternateImages);
        Json.put(json, "Items", items(request, product));
        Json.put(json, "RelatedProducts", related(request, product));
        if (category != null) {
            Catalog.Query query = new Catalog.Query();
            query.teamName = product.team;
            query.leagueName = product.league;
            query.categoryIds.add(category.id);
            json.add("Categories", Json.arr(Collections.singletonList(Json.obj(
                    "Name", category.name,
                    "CategoryId", category.id,
                    "ImageURL", imageStub(request, product),
                    "ProductCount", request.data().productsOfTeam(product.team).stream()
                            .filter(p -> p.category == category.id).count(),
                    "Href", query.url(base),
                    "TeamName", product.team))));
        }
        if (product.customizable) {
            json.add("CustomOptions", customOptions(request, product));
            json.add("Roster", roster(request, product.team));
        } else {
            json.add("CustomOptions", new JsonArray());
            json.add("Roster", new JsonArray());
        }
        return json;
    }

    static JsonArray items(Request request, Product product) {
        JsonArray items = new JsonArray();
        int sortOrder = 0;
        for (Item item : product.items) {
            items.add(Json.obj(
                    "ItemId", item.itemId,
                    "ProductId", product.id,
                    "Size", item.size,
                    "SortOrder", sortOrder++,
                    "RetailPrice", request.price(product.retail),
                    "SalePrice", request.price(product.price()),
                    "ClearancePrice", request.price(product.clearance),
                    "UpCharge", 0,
                    "QuantityOnHand", item.quantity,
                    "InStock", item.quantity > 0,
                    "IsSmartExclusion", product.isClearance(),
                    "SmartExclusionMessage", product.isClearance() ? "Clearance items are excluded from coupons" : null,
                    "IsTaxable", true,
                    "IsDiscountable", !product.isClearance(),
                    "FulfillmentSystemSKU", "SKU-" + item.itemId,
                    "InventoryUrgencyMessage", item.quantity > 0 && item.quantity <= LOW_STOCK
                            ? "Only " + item.quantity + " left in " + item.size + "!" : null));
        }
        return items;
    }

    static JsonArray customOptions(Request request, Product product) {
        JsonArray options = new JsonArray();
        for (StoreData.CustomOption option : request.data().customOptions) {
            options.add(Json.obj(
                    "CustomOptionId", option.id,
                    "ProductId", product.id,
                    "Name", option.name,
                    "IsPlayerName", option.playerName,
                    "IsPlayerNumber", option.playerNumber,
                    "MaxLength", option.maxLength,
                    "ValidationExpression", option.validation));
        }
        return options;
    }

    /** The team's players, in roster order, as the customisation dialog lists them. */
    static JsonArray roster(Request request, String team) {
        JsonArray roster = new JsonArray();
        int sortOrder = 0;
        for (StoreData.Player player : request.data().rosterOf(team)) {
            roster.add(Json.obj(
                    "PlayerId", player.id,
                    "Name", player.name,
                    "Number", player.number,
                    "DisplayName", player.displayName(),
                    "SortOrder", sortOrder++));
        }
        return roster;
    }

    /** Other products of the same team, then of the same category, best sellers first. */
    static JsonArray related(Request request, Product product) {
        List<Product> variants = request.data().colorVariants(product);
        List<Product> candidates = new ArrayList<>(request.data().products);
        candidates.sort((a, b) -> Integer.compare(b.sold, a.sold));
        List<Product> related = new ArrayList<>();
        for (Product other : candidates) {
            if (other.team.equals(product.team) && !variants.contains(other)) {
                related.add(other);
            }
        }
        for (Product other : candidates) {
            if (other.category == product.category && !other.team.equals(product.team) && !variants.contains(other)) {
                related.add(other);
            }
        }
        JsonArray json = new JsonArray();
        for (Product other : related.subList(0, Math.min(RELATED_PRODUCTS, related.size()))) {
            json.add(brief(request, other));
        }
        return json;
    }
}
