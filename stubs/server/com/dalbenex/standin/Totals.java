/*
 * Stand-in server (not the real store API): the money of a cart or checkout, in the currency the
 * request asks for (each store amount, kept in US dollars, is converted before it is used):
 *   merchandise      = sum of unit price (clearance, else sale price) x quantity
 *   coupon           = the coupon's discount on the lines it applies to (clearance lines are
 *                      excluded), once the merchandise reaches its minimum; a free-shipping coupon
 *                      makes the default shipping method free instead
 *   FanCash          = a linked loyalty member's FanCash balance, up to merchandise - coupon
 *   subtotal         = merchandise - coupon - FanCash
 *   shipping         = the rate of the chosen (else the default) shipping method
 *   tax              = subtotal x the tax rate of the shipping address's state (none without one)
 *   total value      = subtotal + shipping + tax
 *   account balance  = a signed-in customer's store credit, up to the total value
 *   pending payments = the applied gift cards, in order, each up to its balance and what is left
 *   order total      = total value - account balance - pending payments (charged to the payment)
 *   FanCash earned   = subtotal x the loyalty earn rate, for linked members
 */
package com.dalbenex.standin;

import com.dalbenex.standin.ShopState.Customer;
import com.dalbenex.standin.ShopState.Line;
import com.dalbenex.standin.ShopState.Shopper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Totals {
    private static final BigDecimal HUNDRED = new BigDecimal(100);

    final Request request;
    final StoreData data;
    final String currency;
    BigDecimal merchandise = BigDecimal.ZERO;
    BigDecimal eligible = BigDecimal.ZERO;
    BigDecimal coupon = BigDecimal.ZERO;
    BigDecimal fanCash = BigDecimal.ZERO;
    BigDecimal subTotal;
    BigDecimal shipping;
    BigDecimal tax = BigDecimal.ZERO;
    BigDecimal totalOrderValue;
    BigDecimal accountBalance = BigDecimal.ZERO;
    BigDecimal pending = BigDecimal.ZERO;
    BigDecimal orderTotal;
    BigDecimal fanCashEarned = BigDecimal.ZERO;
    /** Gift card number to the amount it pays, in the request's currency. */
    final Map<String, BigDecimal> giftCardAmounts = new LinkedHashMap<>();
    StoreData.Coupon appliedCoupon;
    boolean couponMet;
    boolean freeShipping;
    String couponMessage;
    StoreData.ShippingMethod method;
    BigDecimal taxRate = BigDecimal.ZERO;
    String taxMessage;
    /** Lines a coupon is applied around (clearance). */
    final List<Line> excluded = new ArrayList<>();

    private Totals(Request request) {
        this.request = request;
        this.data = request.data();
        this.currency = request.currency();
    }

    public static Totals of(Request request, ShopState shop, Shopper shopper, Customer customer, List<Line> lines) {
        Totals totals = new Totals(request);
        StoreData data = totals.data;
        for (Line line : lines) {
            StoreData.Product product = data.product(line.productId);
            BigDecimal amount = totals.unitPrice(product).multiply(BigDecimal.valueOf(line.quantity));
            totals.merchandise = totals.merchandise.add(amount);
            if (product.isClearance()) {
                totals.excluded.add(line);
            } else {
                totals.eligible = totals.eligible.add(amount);
            }
        }

        totals.appliedCoupon = coupon(data, shopper.coupon);
        if (totals.appliedCoupon != null) {
            StoreData.Coupon coupon = totals.appliedCoupon;
            BigDecimal minimum = totals.local(coupon.minimumSubtotal == null ? BigDecimal.ZERO : coupon.minimumSubtotal);
            totals.couponMet = totals.merchandise.compareTo(minimum) >= 0;
            if (!totals.couponMet) {
                totals.couponMessage = "Spend " + totals.format(minimum) + " or more to use " + coupon.code;
            } else {
                totals.couponMessage = coupon.title;
                if (coupon.percentOff != null) {
                    totals.coupon = totals.eligible.multiply(coupon.percentOff).divide(HUNDRED, 2, RoundingMode.HALF_UP);
                } else if (coupon.amountOff != null) {
                    totals.coupon = totals.local(coupon.amountOff).min(totals.eligible);
                }
                totals.freeShipping = coupon.freeShipping;
            }
        }

        if (customer != null && customer.isLinked()) {
            totals.fanCash = totals.local(customer.fanCash).min(totals.merchandise.subtract(totals.coupon)).max(BigDecimal.ZERO);
        }
        totals.subTotal = totals.merchandise.subtract(totals.coupon).subtract(totals.fanCash);

        totals.method = method(data, shopper.shippingMethodId);
        totals.shipping = lines.isEmpty() ? BigDecimal.ZERO : totals.rate(totals.method);

        StoreData.State state = shopper.shipping == null ? null : state(data, shopper.shipping);
        if (state != null && data.taxRates.containsKey(state.code)) {
            totals.taxRate = data.taxRates.get(state.code);
            totals.tax = totals.subTotal.multiply(totals.taxRate).setScale(2, RoundingMode.HALF_UP);
            totals.taxMessage = state.name + " sales tax (" + totals.taxRate.multiply(HUNDRED).stripTrailingZeros().toPlainString() + "%)";
        }
        totals.totalOrderValue = totals.subTotal.add(totals.shipping).add(totals.tax);

        BigDecimal left = totals.totalOrderValue;
        if (customer != null) {
            totals.accountBalance = totals.local(customer.accountBalance).min(left);
            left = left.subtract(totals.accountBalance);
        }
        for (String number : shopper.giftCards) {
            BigDecimal balance = shop.giftCardBalances.get(number);
            BigDecimal amount = balance == null ? BigDecimal.ZERO : totals.local(balance).min(left);
            totals.giftCardAmounts.put(number, amount);
            totals.pending = totals.pending.add(amount);
            left = left.subtract(amount);
        }
        totals.orderTotal = left;

        if (customer != null && customer.isLinked() && data.loyalty != null && data.loyalty.earnRate != null) {
            totals.fanCashEarned = totals.subTotal.multiply(data.loyalty.earnRate).setScale(2, RoundingMode.HALF_UP);
        }
        return totals;
    }

    /** What one unit of a product costs today, in the request's currency. */
    BigDecimal unitPrice(StoreData.Product product) {
        return local(product.price());
    }

    /** A shipping method's rate for this cart: the default method is free with a free-shipping coupon. */
    BigDecimal rate(StoreData.ShippingMethod shippingMethod) {
        if (freeShipping && shippingMethod == defaultMethod(data)) {
            return BigDecimal.ZERO.setScale(2);
        }
        return local(shippingMethod.rate);
    }

    BigDecimal local(BigDecimal usd) {
        return request.price(usd);
    }

    /** An amount of the request's currency in US dollars. */
    BigDecimal usd(BigDecimal local) {
        double rate = data.site.currencyRates.get(currency);
        return local.divide(BigDecimal.valueOf(rate), 2, RoundingMode.HALF_UP);
    }

    String format(BigDecimal amount) {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        format.setCurrency(Currency.getInstance(currency));
        return format.format(amount);
    }

    /** The coupon of that code, matched ignoring case, or null. */
    static StoreData.Coupon coupon(StoreData data, String code) {
        if (code == null) {
            return null;
        }
        for (StoreData.Coupon coupon : data.coupons) {
            if (coupon.code.equalsIgnoreCase(code)) {
                return coupon;
            }
        }
        return null;
    }

    static StoreData.ShippingMethod defaultMethod(StoreData data) {
        for (StoreData.ShippingMethod method : data.shippingMethods) {
            if (method.isDefault) {
                return method;
            }
        }
        return data.shippingMethods.get(0);
    }

    /** The chosen method, or the default one when none was chosen. */
    static StoreData.ShippingMethod method(StoreData data, Long id) {
        if (id != null) {
            for (StoreData.ShippingMethod method : data.shippingMethods) {
                if (method.id == id) {
                    return method;
                }
            }
        }
        return defaultMethod(data);
    }

    static StoreData.Country country(StoreData data, String nameOrCode) {
        if (nameOrCode == null) {
            return null;
        }
        for (StoreData.Country country : data.countries) {
            if (country.name.equalsIgnoreCase(nameOrCode.trim()) || country.code.equalsIgnoreCase(nameOrCode.trim())) {
                return country;
            }
        }
        return null;
    }

    static List<StoreData.State> statesOf(StoreData data, StoreData.Country country) {
        List<StoreData.State> states = new ArrayList<>();
        for (StoreData.State state : data.states) {
            if (state.country == country.id) {
                states.add(state);
            }
        }
        return states;
    }

    /** The state of an address, by name or code within its country, or null. */
    static StoreData.State state(StoreData data, ShopState.Address address) {
        StoreData.Country country = country(data, address.countryName);
        if (country == null || address.stateName == null) {
            return null;
        }
        for (StoreData.State state : statesOf(data, country)) {
            if (state.name.equalsIgnoreCase(address.stateName.trim()) || state.code.equalsIgnoreCase(address.stateName.trim())) {
                return state;
            }
        }
        return null;
    }
}
