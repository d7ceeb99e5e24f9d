/*
 * Stand-in server (not the real store API): the cart (GET cart; cart/item: POST adds, PUT changes
 * quantity or size, DELETE removes; saving for later is the app's own, it removes the line here),
 * coupons (coupon: POST applies, DELETE removes) and gift cards (giftcard: POST applies). Lines are
 * held to the items' stock and to 99; errors carry the app's MapiErrorCode numbers, and a line cut
 * to what is on hand comes back with the error as "OrderItem".
 */
package com.dalbenex.standin;

import com.dalbenex.standin.ShopState.Customer;
import com.dalbenex.standin.ShopState.Line;
import com.dalbenex.standin.ShopState.Shopper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CartEndpoints implements Endpoints {
    public static final int MAX_QUANTITY = 99;
    /** Juno message codes the app's cart knows: a promotion applied, and the lines it excludes. */
    public static final String PROMOTION_APPLIED = "6030";
    public static final String EXCLUDED_ITEMS = "6031";
    public static final String PROMOTION_NOT_MET = "6032";
    private static final Pattern OPTION = Pattern.compile("SelectedCustomOptions\\[(\\d+)\\]\\.(Key|Value)");

    @Override
    public void register(Routes routes) {
        routes.get("cart", ShopState.locked(this::cart))
                .post("cart/item", ShopState.locked(this::addItem))
                .put("cart/item", ShopState.locked(this::updateItem))
                .delete("cart/item", ShopState.locked(this::removeItem))
                .post("coupon", ShopState.locked(this::applyCoupon))
                .delete("coupon", ShopState.locked(this::removeCoupon))
                .post("giftcard", ShopState.locked(this::applyGiftCard));
    }

    // GET cart -> MapiCart
    Reply cart(Request request) throws MapiError {
        ShopState shop = ShopState.of(request);
        Shopper shopper = shop.openShopper(request);
        Customer customer = shop.customer(request);
        List<Line> lines = shop.cart(request);
        Totals totals = Totals.of(request, shop, shopper, customer, lines);
        JsonObject cart = CheckoutEndpoints.common(request, shopper, customer, lines, totals);
        Json.put(cart, "CouponMessage", totals.couponMessage);
        JsonArray messages = new JsonArray();
        if (totals.appliedCoupon != null && totals.couponMet) {
            messages.add(Json.obj("Code", PROMOTION_APPLIED,
                    "Message", totals.appliedCoupon.code + " applied: " + totals.appliedCoupon.title,
                    "CartItemIds", new JsonArray()));
            if (!totals.excluded.isEmpty() && !totals.appliedCoupon.freeShipping) {
                JsonArray ids = new JsonArray();
                for (Line line : totals.excluded) {
                    ids.add(line.orderItemId);
                }
                messages.add(Json.obj("Code", EXCLUDED_ITEMS, "Message", exclusionMessage(request), "CartItemIds", ids));
            }
        } else if (totals.appliedCoupon != null) {
            messages.add(Json.obj("Code", PROMOTION_NOT_MET, "Message", totals.couponMessage, "CartItemIds", new JsonArray()));
        }
        cart.add("JunoMessages", messages);
        return Reply.json(cart);
    }

    // POST cart/item: ItemID, productId, Quantity, SelectedCustomOptions[i].Key/Value -> {OrderItem}
    Reply addItem(Request request) throws IOException, MapiError {
        ShopState shop = ShopState.of(request);
        shop.openShopper(request);
        List<Line> cart = shop.cart(request);
        long productId = Forms.number(request, "productId");
        long itemId = Forms.number(request, "ItemID");
        Integer quantity = Forms.integer(request, "Quantity");
        StoreData.Product product = request.data().product(productId);
        StoreData.Item item = product == null ? null : shop.item(product, itemId);
        if (item == null) {
            throw new MapiError(400, MapiError.INVALID_ITEM, "Item " + itemId + " is not a size of product " + productId + ".");
        }
        int wanted = quantity == null ? 1 : quantity;
        if (wanted < 1 || wanted > MAX_QUANTITY) {
            throw MapiError.badRequest("Quantities go from 1 to " + MAX_QUANTITY + ".").field("Quantity", "out of range");
        }
        Map<Long, String> options = options(request, product);
        if (item.quantity <= 0) {
            throw new MapiError(400, MapiError.ITEM_OUT_OF_STOCK, product.name + " in size " + item.size + " is out of stock.");
        }
        Line line = null;
        for (Line other : cart) {
            if (other.itemId == itemId && other.options.equals(options)) {
                line = other;
            }
        }
        if (line == null) {
            line = new Line(shop.nextId(), productId, itemId, 0, options);
            cart.add(line);
        }
        // More than is on hand adds what is on hand.
        line.quantity = Math.min(line.quantity + wanted, limit(request, line));
        return Reply.json(Json.obj("OrderItem", line(request, line)));
    }

    // PUT cart/item: OrderItemID, ItemID (a new size of the same product), productId, Quantity
    Reply updateItem(Request request) throws IOException, MapiError {
        ShopState shop = ShopState.of(request);
        shop.openShopper(request);
        Line line = ShopState.findLine(shop.cart(request), Forms.number(request, "OrderItemID"));
        if (line == null) {
            throw new MapiError(404, MapiError.ORDER_ITEM_NOT_FOUND, "That line is no longer in your cart.");
        }
        long itemId = Forms.number(request, "ItemID");
        Integer quantity = Forms.integer(request, "Quantity");
        if (quantity == null || quantity < 1 || quantity > MAX_QUANTITY) {
            throw new MapiError(400, MapiError.ORDER_UPDATE_FAILED, "Quantities go from 1 to " + MAX_QUANTITY + ".");
        }
        StoreData.Product product = request.data().product(line.productId);
        StoreData.Item item = shop.item(product, itemId);
        if (item == null) {
            throw new MapiError(400, MapiError.INVALID_ITEM, "Item " + itemId + " is not a size of " + product.name + ".");
        }
        if (item.quantity <= 0) {
            throw new MapiError(400, MapiError.ITEM_OUT_OF_STOCK, product.name + " in size " + item.size + " is out of stock.");
        }
        line.itemId = itemId;
        int limit = limit(request, line);
        if (quantity > limit) {
            line.quantity = limit;
            throw new MapiError(400, MapiError.ITEM_QUANTITY_ZERO, "Only " + limit + " of " + product.name
                    + " in size " + item.size + " can be ordered.").with("OrderItem", line(request, line));
        }
        line.quantity = quantity;
        return Reply.json(Json.obj("OrderItem", line(request, line)));
    }

    // DELETE cart/item: OrderItemID in the form body
    Reply removeItem(Request request) throws IOException, MapiError {
        ShopState shop = ShopState.of(request);
        shop.openShopper(request);
        List<Line> cart = shop.cart(request);
        Line line = ShopState.findLine(cart, Forms.number(request, "OrderItemID"));
        if (line == null) {
            throw new MapiError(404, MapiError.ORDER_ITEM_NOT_FOUND, "That line is no longer in your cart.");
        }
        cart.remove(line);
        return Reply.empty();
    }

    // POST coupon: couponNumber -> AddCouponResponse; a refused code answers 400 with the same keys.
    Reply applyCoupon(Request request) throws IOException, MapiError {
        ShopState shop = ShopState.of(request);
        Shopper shopper = shop.openShopper(request);
        StoreData data = request.data();
        String code = Forms.text(request, "couponNumber");
        if (code == null) {
            throw refused("", "Enter a coupon code.");
        }
        for (Map.Entry<String, String> expiry : data.couponExpiry.entrySet()) {
            if (expiry.getKey().equalsIgnoreCase(code) && LocalDate.parse(expiry.getValue()).isBefore(LocalDate.now())) {
                throw refused(code, "The coupon " + code + " expired on " + expiry.getValue() + ".");
            }
        }
        StoreData.Coupon coupon = Totals.coupon(data, code);
        if (coupon == null) {
            throw refused(code, code + " is not a valid coupon code.");
        }
        List<Line> lines = shop.cart(request);
        Customer customer = shop.customer(request);
        String previous = shopper.coupon;
        shopper.coupon = coupon.code;
        Totals totals = Totals.of(request, shop, shopper, customer, lines);
        if (!totals.couponMet || (!coupon.freeShipping && totals.eligible.signum() == 0)) {
            shopper.coupon = previous;
            throw refused(coupon.code, totals.couponMet
                    ? coupon.code + " does not apply to the items in your cart." : totals.couponMessage + ".");
        }
        return Reply.json(Json.obj(
                "ValidCoupon", true,
                "CouponCode", coupon.code,
                "Message", coupon.title,
                "Type", coupon.freeShipping ? "FreeShipping" : coupon.percentOff != null ? "PercentOff" : "AmountOff",
                "Title", coupon.title,
                "IsFreeShip", coupon.freeShipping,
                "DiscountTotal", totals.coupon));
    }

    // DELETE coupon
    Reply removeCoupon(Request request) throws MapiError {
        Shopper shopper = ShopState.of(request).openShopper(request);
        if (shopper.coupon == null) {
            throw MapiError.notFound("No coupon is applied.");
        }
        shopper.coupon = null;
        return Reply.empty();
    }

    // POST giftcard: GiftCardNumber [, GiftCardPIN] -> GiftCard (the totals with the card paying)
    Reply applyGiftCard(Request request) throws IOException, MapiError {
        ShopState shop = ShopState.of(request);
        Shopper shopper = shop.openShopper(request);
        String number = CardEndpoints.digits(Forms.text(request, "GiftCardNumber"));
        String pin = Forms.text(request, "GiftCardPIN");
        StoreData.GiftCard card = null;
        for (StoreData.GiftCard candidate : request.data().giftCards) {
            if (candidate.number.equals(number)) {
                card = candidate;
            }
        }
        if (card == null) {
            throw MapiError.notFound("That gift card number is not valid.").field("GiftCardNumber", "unknown");
        }
        if (card.pin != null && pin == null) {
            throw new MapiError(400, MapiError.GIFT_CARD_REQUIRES_PIN, "Enter the PIN of the gift card.");
        }
        if (card.pin != null && !card.pin.equals(pin)) {
            throw MapiError.badRequest("The PIN does not match the gift card.").field("GiftCardPIN", "incorrect");
        }
        if (shop.giftCardBalances.get(card.number).signum() <= 0) {
            throw MapiError.badRequest("The gift card has no balance left.");
        }
        if (shopper.giftCards.contains(card.number)) {
            throw MapiError.badRequest("The gift card is already applied.");
        }
        List<Line> lines = shop.cart(request);
        Customer customer = shop.customer(request);
        if (lines.isEmpty() || Totals.of(request, shop, shopper, customer, lines).orderTotal.signum() <= 0) {
            throw MapiError.badRequest("There is nothing left to pay.");
        }
        shopper.giftCards.add(card.number);
        Totals totals = Totals.of(request, shop, shopper, customer, lines);
        BigDecimal amount = totals.giftCardAmounts.get(card.number);
        BigDecimal left = totals.local(shop.giftCardBalances.get(card.number)).subtract(amount);
        return Reply.json(Json.obj(
                "Message", "Gift card ending " + card.number.substring(card.number.length() - 4) + " pays "
                        + totals.format(amount) + "; " + totals.format(left) + " will be left on it.",
                "Title", totals.coupon,
                "SubTotal", totals.subTotal,
                "SubTotal2", totals.subTotal,
                "TaxTotal", totals.tax,
                "ShipTotal", totals.shipping,
                "OrderTotal", totals.totalOrderValue,
                "OrderTotalAfterPayments", totals.orderTotal,
                "FanCashTotal", totals.fanCash,
                "AccountBalanceTotal", totals.accountBalance,
                "PendingPaymentsApplied", totals.pending,
                "DividendEarnedTotal", totals.fanCashEarned,
                "GiftCardBalance", left));
    }

    /** A refused coupon: the error keys plus the AddCouponResponse keys the app reads. */
    private static MapiError refused(String code, String message) {
        return MapiError.badRequest(message)
                .with("ValidCoupon", Json.of(false))
                .with("CouponCode", Json.of(code))
                .with("Message", Json.of(message))
                .with("ErrorMessage", Json.of(message));
    }

    /** The custom options of a request, checked against the product's, in the store's option order. */
    static Map<Long, String> options(Request request, StoreData.Product product) throws IOException, MapiError {
        Map<Integer, String[]> pairs = new TreeMap<>();
        for (Map.Entry<String, List<String>> field : request.form().entrySet()) {
            Matcher matcher = OPTION.matcher(field.getKey());
            if (matcher.matches() && !field.getValue().isEmpty()) {
                String[] pair = pairs.computeIfAbsent(Integer.parseInt(matcher.group(1)), k -> new String[2]);
                pair["Key".equals(matcher.group(2)) ? 0 : 1] = field.getValue().get(0);
            }
        }
        Map<Long, String> given = new LinkedHashMap<>();
        for (String[] pair : pairs.values()) {
            StoreData.CustomOption option = null;
            for (StoreData.CustomOption candidate : request.data().customOptions) {
                if (pair[0] != null && pair[0].trim().equals(Long.toString(candidate.id))) {
                    option = candidate;
                }
            }
            if (option == null || !product.customizable) {
                throw new MapiError(400, MapiError.INVALID_ITEM, product.name + " has no custom option " + pair[0] + ".");
            }
            String value = pair[1] == null ? "" : pair[1].trim();
            if (value.isEmpty() || value.length() > option.maxLength
                    || (option.validation != null && !value.matches(option.validation))) {
                throw MapiError.badRequest("\"" + value + "\" is not a valid " + option.name + ".").field(option.name, "invalid");
            }
            given.put(option.id, value);
        }
        Map<Long, String> ordered = new LinkedHashMap<>();
        for (StoreData.CustomOption option : request.data().customOptions) {
            if (given.containsKey(option.id)) {
                ordered.put(option.id, given.get(option.id));
            }
        }
        return ordered;
    }

    /** The most of a line's item that can be in the cart: what is on hand, and at most 99. */
    static int limit(Request request, Line line) {
        StoreData.Product product = request.data().product(line.productId);
        for (StoreData.Item item : product.items) {
            if (item.itemId == line.itemId) {
                return Math.min(MAX_QUANTITY, Math.max(0, item.quantity));
            }
        }
        return 0;
    }

    static String exclusionMessage(Request request) {
        JsonElement message = request.data().site.settings.get("SmartExclusionToolTipMessage");
        return message != null ? message.getAsString() : "Clearance items are excluded from promotions.";
    }

    /** MapiOrderItem: one cart line with its product's fields and the sizes it can change to. */
    static JsonObject line(Request request, Line line) {
        StoreData.Product product = request.data().product(line.productId);
        String size = null;
        int onHand = 0;
        for (StoreData.Item item : product.items) {
            if (item.itemId == line.itemId) {
                size = item.size;
                onHand = item.quantity;
            }
        }
        JsonObject json = Json.obj(
                "OrderItemID", line.orderItemId,
                "ItemID", line.itemId,
                "ProductId", product.id,
                "ProductName", product.name,
                "Brand", product.brand,
                "Quantity", line.quantity,
                "RetailPrice", request.price(product.retail),
                "SalePrice", request.price(product.price()),
                "ClearancePrice", request.price(product.clearance),
                "IsOnSale", product.isOnSale(),
                "ProductImageURL", ProductJson.imageStub(request, product),
                "ImageUrl", ProductJson.imageStub(request, product),
                "CustomOptionsDisplayText", line.optionsText(),
                "IsSmartExclusion", product.isClearance(),
                "SmartExclusionMessage", product.isClearance() ? exclusionMessage(request) : null,
                "ShipMessage", onHand >= line.quantity ? "In stock: ships in 1-2 business days" : "Only " + onHand + " left",
                "AvailableItems", ProductJson.items(request, product),
                "IsG2gt", false,
                "size", size);
        return json;
    }
}
