/*
 * Stand-in server (not the real store API): checkout. checkoutaddress sets the billing and
 * shipping addresses (by address-book names, or from a PayPal or Visa Checkout grant);
 * checkout/selectedshippingmethod picks the shipping method; GET checkout gives the totals
 * (Totals); POST checkout places the order with the payment the app posts (guest card, saved card
 * with CVV, PayPal, Visa Checkout, Masterpass), closes the session and answers with a new F-Session
 * (the app keeps the old one as its previous session); checkout/confirmation gives the placed order
 * to the session that followed it.
 */
package com.dalbenex.standin;

import com.dalbenex.standin.ShopState.Customer;
import com.dalbenex.standin.ShopState.Line;
import com.dalbenex.standin.ShopState.Order;
import com.dalbenex.standin.ShopState.Shopper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CheckoutEndpoints implements Endpoints {
    static final String SHIPMENT_KEY = "SelectedShippingMethods[0].Key";
    static final String SHIPMENT_VALUE = "SelectedShippingMethods[0].Value";

    @Override
    public void register(Routes routes) {
        routes.get("checkout", ShopState.locked(this::checkout))
                .post("checkout", ShopState.locked(this::placeOrder))
                .post("checkoutaddress", ShopState.locked(this::checkoutAddress))
                .post("checkout/selectedshippingmethod", ShopState.locked(this::selectShippingMethod))
                .post("checkout/confirmation", ShopState.locked(this::confirmation));
    }

    // GET checkout -> MapiCheckoutInformation
    Reply checkout(Request request) throws MapiError {
        ShopState shop = ShopState.of(request);
        return Reply.json(information(request, shop, shop.openShopper(request)));
    }

    // POST checkoutaddress: BillingAddressName + ShippingAddressName, or PayPalData.*, or VisaCheckoutData.*
    Reply checkoutAddress(Request request) throws IOException, MapiError {
        ShopState shop = ShopState.of(request);
        Shopper shopper = shop.openShopper(request);
        checkCart(request, shop.cart(request));
        if (request.form(PaymentPages.PAYPAL_TOKEN) != null) {
            PaymentPages.usePayPal(request, shop, shopper);
        } else if (request.form(PaymentPages.VISA_CALL_ID) != null) {
            PaymentPages.useVisa(request, shop, shopper);
        } else {
            List<ShopState.Address> book = shop.addressBook(request);
            String billingName = Forms.required(request, "BillingAddressName");
            String shippingName = Forms.text(request, "ShippingAddressName");
            ShopState.Address billing = ShopState.findAddress(book, billingName);
            ShopState.Address shipping = ShopState.findAddress(book, shippingName != null ? shippingName : billingName);
            Forms.Problems problems = new Forms.Problems();
            if (billing == null) {
                problems.add("BillingAddressName", "There is no address named " + billingName + ".");
            }
            if (shipping == null && shippingName != null) {
                problems.add("ShippingAddressName", "There is no address named " + shippingName + ".");
            }
            problems.throwIfAny();
            shopper.billing = billing.copy();
            shopper.shipping = shipping.copy();
            shopper.payPalToken = null;
            shopper.visaCallId = null;
            shopper.masterpassToken = null;
        }
        return Reply.empty();
    }

    // POST checkout/selectedshippingmethod: SelectedShippingMethods[0].Key (shipment), .Value (rate) -> MapiCheckoutInformation
    Reply selectShippingMethod(Request request) throws IOException, MapiError {
        ShopState shop = ShopState.of(request);
        Shopper shopper = shop.openShopper(request);
        selectMethod(request, shopper);
        return Reply.json(information(request, shop, shopper));
    }

    // POST checkout: the shipping method and one payment -> CheckoutCompleteResponse, with a new F-Session
    Reply placeOrder(Request request) throws IOException, MapiError {
        ShopState shop = ShopState.of(request);
        Session session = request.session();
        Shopper shopper = shop.openShopper(request);
        Customer customer = shop.customer(request);
        if (customer == null && !shopper.guest) {
            throw MapiError.unauthorized("Sign in or continue as a guest to check out.");
        }
        selectMethod(request, shopper);
        List<Line> lines = shop.cart(request);
        checkCart(request, lines);
        if (shopper.billing == null || shopper.shipping == null) {
            throw MapiError.badRequest("Add a billing and a shipping address first.");
        }
        Payment payment = payment(request, shop, shopper, customer);
        if (payment.cardNumber != null && CardEndpoints.declined(request.data(), payment.cardNumber)) {
            throw MapiError.badRequest("The card ending " + payment.cardNumber.substring(payment.cardNumber.length() - 4)
                    + " was declined. Use another payment method.");
        }
        Totals totals = Totals.of(request, shop, shopper, customer, lines);
        Order order = place(request, shop, shopper, customer, lines, totals, payment.type);

        // The session is done: the app keeps it as its previous session for the confirmation and
        // goes on with a new one, still signed in to the same account or still a guest.
        shopper.placed = order;
        order.placedBySession = session.getId();
        shop.ordersBySession.put(session.getId(), order);
        Session next = request.newSession();
        next.setUsername(session.getUsername());
        shop.shopper(request).guest = shopper.guest;
        order.nextSession = next.getId();
        return Reply.json(Json.obj(
                "SuccessfullyProcessed", true,
                "OrderNumber", order.id,
                "TaxMessage", order.taxMessage,
                "ShippingDescription", order.shippingDescription));
    }

    // POST checkout/confirmation: CompletedSession -> MapiCheckoutConfirmation of the order placed in it
    Reply confirmation(Request request) throws IOException, MapiError {
        ShopState shop = ShopState.of(request);
        String completed = Forms.required(request, "CompletedSession");
        Order order = shop.ordersBySession.get(completed);
        Customer customer = shop.customer(request);
        boolean reader = order != null && (request.session().getId().equals(order.nextSession)
                || customer != null && customer.account.username.equalsIgnoreCase(order.username));
        if (!reader) {
            throw MapiError.notFound("No order of yours was placed in session " + completed + ".");
        }
        return Reply.json(OrderEndpoints.confirmation(request, order));
    }

    /**
     * An account made in the session that follows a guest's order (the confirmation's "create an
     * account") takes that order over, so it shows in the account's order history.
     */
    static void claimGuestOrder(Request request, ShopState shop, Customer customer) {
        for (Order order : shop.ordersBySession.values()) {
            if (order.username == null && request.session().getId().equals(order.nextSession)) {
                order.username = customer.account.username;
                customer.orders.add(order);
            }
        }
    }

    /** The shipping method of the form (shipment id and rate id). */
    private static void selectMethod(Request request, Shopper shopper) throws IOException, MapiError {
        long shipment = Forms.number(request, SHIPMENT_KEY);
        long rateId = Forms.number(request, SHIPMENT_VALUE);
        if (shipment != shopper.shipmentId) {
            throw MapiError.badRequest("There is no shipment " + shipment + " in this checkout.").field(SHIPMENT_KEY, "unknown");
        }
        for (StoreData.ShippingMethod method : request.data().shippingMethods) {
            if (method.id == rateId) {
                shopper.shippingMethodId = method.id;
                return;
            }
        }
        throw MapiError.badRequest("There is no shipping method " + rateId + ".").field(SHIPMENT_VALUE, "unknown");
    }

    /**
     * Holds the cart to the stock: lines whose item ran out are removed and lines above what is on
     * hand are cut, and the change is reported (MODIFIED_ORDER_ITEMS) for the app to reload.
     */
    static void checkCart(Request request, List<Line> lines) throws MapiError {
        if (lines.isEmpty()) {
            throw MapiError.badRequest("Your cart is empty.");
        }
        List<String> changes = new ArrayList<>();
        for (Iterator<Line> it = lines.iterator(); it.hasNext(); ) {
            Line line = it.next();
            StoreData.Product product = request.data().product(line.productId);
            int limit = CartEndpoints.limit(request, line);
            if (limit == 0) {
                it.remove();
                changes.add(product.name + " is sold out and was removed.");
            } else if (line.quantity > limit) {
                line.quantity = limit;
                changes.add("Only " + limit + " of " + product.name + " are left.");
            }
        }
        if (!changes.isEmpty()) {
            throw new MapiError(400, MapiError.MODIFIED_ORDER_ITEMS, "Your cart changed: " + String.join(" ", changes));
        }
    }

    /** The payment the app posted, checked. */
    static class Payment {
        String type;
        /** The card number charged, when a card is. */
        String cardNumber;
    }

    private static Payment payment(Request request, ShopState shop, Shopper shopper, Customer customer)
            throws IOException, MapiError {
        Payment payment = new Payment();
        Forms.Problems problems = new Forms.Problems();
        if (request.form(PaymentPages.PAYPAL_TOKEN) != null) {
            PaymentPages.checkPayPal(request, shop, shopper);
            payment.type = "PayPal";
        } else if (request.form(PaymentPages.VISA_CALL_ID) != null) {
            ShopData.Wallet wallet = PaymentPages.checkVisa(request, shop, shopper);
            payment.type = CardEndpoints.cardType(wallet.cardNumber);
            payment.cardNumber = wallet.cardNumber;
        } else if (Forms.bool(request, "MasterPassCheckout")) {
            ShopData.Wallet wallet = PaymentPages.checkMasterpass(request, shop, shopper);
            payment.type = CardEndpoints.cardType(wallet.cardNumber);
            payment.cardNumber = wallet.cardNumber;
        } else if (request.form("SavedCreditCard.Token") != null) {
            if (customer == null) {
                throw MapiError.unauthorized("Sign in to pay with a saved card.");
            }
            String token = Forms.required(request, "SavedCreditCard.Token");
            ShopState.SavedCard card = null;
            for (ShopState.SavedCard candidate : customer.cards) {
                if (candidate.token.equals(token)) {
                    card = candidate;
                }
            }
            if (card == null) {
                throw MapiError.badRequest("That card is not saved in your account.").field("SavedCreditCard.Token", "unknown");
            }
            if (!CardEndpoints.cvvFits(card.type, Forms.text(request, "SavedCreditCard.CVV2"))) {
                problems.add("SavedCreditCard.CVV2", "Enter the card's security code.");
            }
            CardEndpoints.checkExpiry(problems, "SavedCreditCard.Token", card.month, card.year);
            payment.type = card.type;
            payment.cardNumber = card.number;
        } else if (request.form("CreditCard.CardNumber") != null) {
            String number = CardEndpoints.digits(Forms.text(request, "CreditCard.CardNumber"));
            String type = CardEndpoints.checkNumber(problems, "CreditCard.CardNumber", number, Forms.text(request, "CreditCard.CardType"));
            if (type != null && !CardEndpoints.cvvFits(type, Forms.text(request, "CreditCard.CVV2"))) {
                problems.add("CreditCard.CVV2", "Enter the card's security code.");
            }
            CardEndpoints.checkExpiry(problems, "CreditCard.ExpirationMonth",
                    Forms.integer(request, "CreditCard.ExpirationMonth"), Forms.integer(request, "CreditCard.ExpirationYear"));
            payment.type = type;
            payment.cardNumber = number;
        } else {
            throw MapiError.badRequest("Choose how to pay.");
        }
        problems.throwIfAny();
        return payment;
    }

    /** Places the order: stock, gift cards, balances and FanCash move; the cart and checkout are emptied. */
    private static Order place(Request request, ShopState shop, Shopper shopper, Customer customer, List<Line> lines,
                               Totals totals, String paymentType) {
        Order order = new Order();
        order.id = shop.nextOrderNumber();
        order.date = ShopState.now();
        order.status = "Processing";
        order.currency = totals.currency;
        order.username = customer != null ? customer.account.username : null;
        order.billing = shopper.billing.copy();
        order.shipping = shopper.shipping.copy();
        order.packageId = shop.nextId();
        for (Line line : lines) {
            StoreData.Product product = request.data().product(line.productId);
            StoreData.Item item = shop.item(product, line.itemId);
            ShopState.OrderLine ordered = new ShopState.OrderLine();
            ordered.packageItemId = shop.nextId();
            ordered.productId = product.id;
            ordered.itemId = item.itemId;
            ordered.name = product.name;
            ordered.size = item.size;
            ordered.quantity = line.quantity;
            ordered.price = totals.unitPrice(product);
            ordered.customText = line.optionsText();
            order.lines.add(ordered);
            item.quantity -= line.quantity;
            product.sold += line.quantity;
        }
        order.shippingDescription = totals.method.description;
        order.paymentType = paymentType;
        order.taxMessage = totals.taxMessage;
        order.merchandise = totals.merchandise;
        order.coupon = totals.coupon;
        order.fanCash = totals.fanCash;
        order.subTotal = totals.subTotal;
        order.shippingTotal = totals.shipping;
        order.tax = totals.tax;
        order.totalOrderValue = totals.totalOrderValue;
        order.paidByBalance = totals.accountBalance.add(totals.pending);
        order.charged = totals.orderTotal;
        order.fanCashEarned = totals.fanCashEarned;

        for (Map.Entry<String, BigDecimal> paid : totals.giftCardAmounts.entrySet()) {
            BigDecimal balance = shop.giftCardBalances.get(paid.getKey());
            shop.giftCardBalances.put(paid.getKey(), balance.subtract(totals.usd(paid.getValue())).max(BigDecimal.ZERO));
        }
        if (customer != null) {
            customer.accountBalance = customer.accountBalance.subtract(totals.usd(totals.accountBalance)).max(BigDecimal.ZERO);
            customer.fanCash = customer.fanCash.subtract(totals.usd(totals.fanCash)).max(BigDecimal.ZERO)
                    .add(totals.usd(totals.fanCashEarned));
            customer.orders.add(order);
        }
        lines.clear();
        shopper.resetCheckout();
        return order;
    }

    /** The fields a cart and a checkout share (MapiCommonCheckoutInformation). */
    static JsonObject common(Request request, Shopper shopper, Customer customer, List<Line> lines, Totals totals) {
        StoreData.Site site = request.data().site;
        String autoPopulate = null;
        if (shopper.coupon == null && site.freeShippingCoupon != null && !lines.isEmpty()
                && totals.merchandise.compareTo(totals.local(BigDecimal.valueOf(site.freeShippingThreshold))) >= 0) {
            autoPopulate = site.freeShippingCoupon;
        }
        JsonArray items = new JsonArray();
        for (Line line : lines) {
            items.add(CartEndpoints.line(request, line));
        }
        JsonArray methods = new JsonArray();
        StoreData.ShippingMethod lowest = null;
        for (StoreData.ShippingMethod method : request.data().shippingMethods) {
            if (lowest == null || totals.rate(method).compareTo(totals.rate(lowest)) < 0) {
                lowest = method;
            }
        }
        for (StoreData.ShippingMethod method : request.data().shippingMethods) {
            BigDecimal difference = totals.rate(method).subtract(totals.rate(lowest));
            methods.add(Json.obj(
                    "ShippingDescription", method.description,
                    "ShippingRateID", method.id,
                    "ShippingRate", totals.rate(method),
                    "IsShippingUpsell", difference.signum() > 0,
                    "LowestCostShippingMethodId", lowest.id,
                    "DifferenceFromLowestCostShippingMethod", difference,
                    "IsDefault", method.isDefault));
        }
        JsonObject shipment = Json.obj(
                "ShipmentID", shopper.shipmentId,
                "ShipmentName", "Shipment 1",
                "OrderItems", items,
                "AvailableShippingMethods", methods,
                "ShipmentTaxTotal", totals.tax);
        JsonArray shipments = new JsonArray();
        shipments.add(shipment);
        return Json.obj(
                "MerchandiseTotal", totals.merchandise,
                "CouponApplied", totals.appliedCoupon != null ? totals.appliedCoupon.code : null,
                // A deduction: the cart shows the amount as it comes.
                "CouponTotal", totals.coupon.negate(),
                "FanCashTotal", totals.fanCash,
                "SubTotal", totals.subTotal,
                "ShippingTotal", totals.shipping,
                "TaxTotal", totals.tax,
                "TotalOrderValue", totals.totalOrderValue,
                "AccountBalanceTotal", totals.accountBalance,
                "PendingPaymentsApplied", totals.pending,
                "OrderTotal", totals.orderTotal,
                "PotentialDividendEarnedTotal", totals.fanCashEarned,
                "IsClubMember", customer != null && customer.isLinked(),
                "SmartExclusionToolTipMessage", totals.excluded.isEmpty() ? null : CartEndpoints.exclusionMessage(request),
                "ShouldAutoPopulatePromotion", autoPopulate != null,
                "AutoPopulatePromotionCode", autoPopulate,
                "ShippingInformationContainer", Json.obj("Shipments", shipments));
    }

    /** MapiCheckoutInformation: the common fields, the addresses, the chosen method and the tax. */
    static JsonObject information(Request request, ShopState shop, Shopper shopper) {
        Customer customer = shop.customer(request);
        List<Line> lines = shop.cart(request);
        Totals totals = Totals.of(request, shop, shopper, customer, lines);
        JsonObject info = common(request, shopper, customer, lines, totals);
        Json.put(info, "BillingAddress", shopper.billing == null ? null : AddressEndpoints.json(shopper.billing));
        Json.put(info, "ShippingAddress", shopper.shipping == null ? null : AddressEndpoints.json(shopper.shipping));
        Json.put(info, "TaxMessage", totals.taxMessage);
        info.add("SelectedShippingMethods", Json.obj(Long.toString(shopper.shipmentId), totals.method.id));
        JsonArray taxRates = new JsonArray();
        if (totals.tax.signum() > 0) {
            taxRates.add(Json.obj("TaxRateMessage", totals.taxMessage, "TaxRateDollarAmount", totals.tax));
        }
        info.add("OrderTaxRates", taxRates);
        return info;
    }
}
