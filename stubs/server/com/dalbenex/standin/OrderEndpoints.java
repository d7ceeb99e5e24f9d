/*
 * Stand-in server (not the real store API): the signed-in account's orders (orderhistory: GET
 * lists them newest first, POST with OrderId gives one with its package), and the order and
 * package JSON the checkout confirmation shares (MapiOrder, MapiPackage).
 */
package com.dalbenex.standin;

import com.dalbenex.standin.ShopState.Customer;
import com.dalbenex.standin.ShopState.Order;
import com.dalbenex.standin.ShopState.OrderLine;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class OrderEndpoints implements Endpoints {

    @Override
    public void register(Routes routes) {
        routes.get("orderhistory", ShopState.locked(this::history))
                .post("orderhistory", ShopState.locked(this::details));
    }

    // GET orderhistory -> [MapiOrder]
    Reply history(Request request) throws MapiError {
        Customer customer = ShopState.of(request).requireCustomer(request);
        JsonArray orders = new JsonArray();
        List<Order> placed = customer.orders;
        for (int i = placed.size() - 1; i >= 0; i--) {
            orders.add(order(placed.get(i)));
        }
        return Reply.json(orders);
    }

    // POST orderhistory: OrderId -> MapiCheckoutConfirmation
    Reply details(Request request) throws IOException, MapiError {
        Customer customer = ShopState.of(request).requireCustomer(request);
        String orderId = Forms.required(request, "OrderId");
        for (Order order : customer.orders) {
            if (order.id.equals(orderId)) {
                return Reply.json(confirmation(request, order));
            }
        }
        throw MapiError.notFound("There is no order " + orderId + " in your account.");
    }

    /** MapiOrder. */
    static JsonObject order(Order order) {
        return Json.obj(
                "OrderID", order.id,
                "OrderDate", order.date,
                "OrderStatus", order.status,
                "CurrencyCode", order.currency,
                "BillingAddress", AddressEndpoints.json(order.billing),
                "ShippingAddress", AddressEndpoints.json(order.shipping),
                "OrderSubTotal", order.merchandise,
                "CouponAmount", order.coupon,
                "OrderTotalPaidByFanCash", order.fanCash,
                "OrderSubTotalAfterDiscounts", order.subTotal,
                "OrderShippingTotal", order.shippingTotal,
                "OrderTaxTotal", order.tax,
                "TaxMessage", order.taxMessage,
                "TotalOrderValue", order.totalOrderValue,
                "OrderTotalPaidByAccountBalance", order.paidByBalance,
                "OrderTotal", order.charged,
                "OrderFanCashEarned", order.fanCashEarned,
                "CreditCardType", order.paymentType);
    }

    /** MapiCheckoutConfirmation: the order and its one package. */
    static JsonObject confirmation(Request request, Order order) {
        NumberFormat money = NumberFormat.getCurrencyInstance(Locale.US);
        money.setCurrency(Currency.getInstance(order.currency));
        JsonArray items = new JsonArray();
        for (OrderLine line : order.lines) {
            BigDecimal extended = line.price.multiply(BigDecimal.valueOf(line.quantity));
            StoreData.Product product = request.data().product(line.productId);
            items.add(Json.obj(
                    "PackageItemId", line.packageItemId,
                    "PackageId", order.packageId,
                    "ProductId", line.productId,
                    "ItemId", line.itemId,
                    "ProductQuantity", line.quantity,
                    "ProductName", line.name,
                    "ProductSize", line.size,
                    "WeShip", true,
                    "ProductCustomText", line.customText,
                    "Price", line.price,
                    "ExtPrice", extended,
                    "ExtendedPrice", money.format(extended),
                    "ImagePath", product != null ? ProductJson.imageStub(request, product) : null));
        }
        JsonObject pack = Json.obj(
                "Package", Json.obj(
                        "PackageId", order.packageId,
                        "ShippingMethodDescription", order.shippingDescription),
                "PackageItems", items);
        JsonArray packages = new JsonArray();
        packages.add(pack);
        return Json.obj("Order", order(order), "Packages", packages);
    }
}
